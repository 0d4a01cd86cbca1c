package com.SyleNex.landingpage;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import com.SyleNex.app.CAAppCompatActivity;
import com.SyleNex.common.CAUtility;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.practice.speaknlearn.CAFragmentComicAvatar;
import com.helloenglish.ielts.R;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public CAAppCompatActivity activity;
    public ArrayList<TileObject> tiles;
    public HomeworkNew homework;
    public CAFragmentComicAvatar avatarFragment;
    public float offset = 0.0F;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only view types 0 to 16 are handled. Any other type falls through and returns null, so
        // the item view types must stay in that range.
        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {

            case 0:
                // Inflating with a null parent drops the layout_width and layout_height of the XML
                // root. RecyclerView then gives the item its default layout params.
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

                // The listener is attached once, when the holder is created, so it stays with this
                // carousel view across every rebind and is never added twice.
                carousalRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, final int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // report the visible tile range once scrolling has settled
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Any exception, such as a ClassCastException if the layout
                                    // manager is not a LinearLayoutManager, ends this run with no
                                    // report sent.
                                    int visibleWindowEdge = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                                    int startVisibleWindow = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                    Log.d("EventsHorizontalew", "onScrolled case 4  visibleWindowBottom " + visibleWindowEdge + " ; " + startVisibleWindow);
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
                // This is the same layout as type 0 but wrapped in BannerViewHolder instead of
                // HeaderBannerHolder, so the two types bind differently.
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
                // Types 15 and 16 share both the layout and the holder class, and differ only in
                // how they are bound.
                final SegmentCarouselHolder mediumCarousalHolder = new SegmentCarouselHolder(view16);
                viewHolder = mediumCarousalHolder;
                break;

            default:
                break;
        }
        return viewHolder;
    }


    /**
     * This keeps the caller's list itself, so later changes the caller makes to it show up on the
     * next bind. notifyDataSetChanged rebinds every row without item animations, and it does not
     * recreate holders.
     */
    public void refreshValues(ArrayList<TileObject> tiles) {
        Log.d("DEBUGGNEWEW","Insdie refreshVal " + tiles);
        this.tiles = tiles;
        notifyDataSetChanged();
    }

    /**
     * This fades the tile's image layout from opaque to transparent over 300 ms. The listener
     * receives the colours in the order text, icon, background, which differs from this method's
     * parameter order. pos is captured now, so the list must not shift during the fade.
     */
    public void removeHWTileWithAnimation(final CommonHomeworkHolder v, final int pos, int backgroundColor, int textColor, int iconColor) {
        // Create Alpha animation

        AlphaAnimation animFadeOut = new AlphaAnimation(1.0f, 0.0f);
        int duration = 300;
        animFadeOut.setDuration(duration);
        // Fill-after keeps the layout at alpha 0 after the fade ends instead of snapping back to
        // opaque.
        animFadeOut.setFillAfter(true);
        animFadeOut.setStartOffset(0);

        // The layout is made visible first so the fade can be seen even if it was hidden before.
        CommonHomeworkHolder.getTileImageLayout(v).setVisibility(View.VISIBLE);

        animFadeOut.setAnimationListener(new TileCompletionAnimationListener(this,v,pos,textColor,iconColor,backgroundColor));
        CommonHomeworkHolder.getTileImageLayout(v).startAnimation(animFadeOut);
    }

    public void setTicketBanner(ImageView v) {
        JSONObject item;
        try {
            // With nothing stored, the default "{}" gives an empty imageName, and no loader is
            // started.
            item = new JSONObject(Preferences.get(activity, "TICKET_BANNER_COMPLETE_DETAILS", "{}"));
            Log.d("TicketBanner", "TicketBanner " + item);

            String imageName = item.optString("imageName");

            final String validUpto = item.optString("bannerValidUpto");

            Calendar cal = Calendar.getInstance();
            // Locale.US keeps the digits ASCII on every device, and the pattern zero-pads day and
            // month, so the value has a fixed width of ten characters. The loader receives it
            // alongside validUpto.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            final String currentDate = sdf.format(cal.getTime());

            // optString returns the text "null" for a JSON null value, so that case is rejected
            // along with the empty string.
            if (imageName != null && !imageName.equals("") && !"null".equals(imageName)) {
                Thread thread = new Thread(new ArticleImageLoader(HomeworkNewAdapter.this, imageName, currentDate, validUpto, v));
                thread.start();
            }

        } catch (JSONException e) {
            CAUtility.printStackTrace(e);
        }
    }

    public void stopAvatar(){
        Log.d("IshaAvatarN","Inside onSTop " );
        // With no avatar fragment set, nothing is stopped.
        if(avatarFragment != null){
            Log.d("IshaAvatarN","Stop IDFFF");
            Log.d("IshaAvatarN","SETTTing1");
            avatarFragment.isRandomMovementOn = false;
            avatarFragment.stopRandomMovement();
            avatarFragment.stopBlinking();
            // The interval timer may be null, so it is cancelled only when present.
            if(avatarFragment.intervalTimer != null){
                avatarFragment.intervalTimer.cancel();
            }
        }

        else{
            Log.d("IshaAvatarN","Stopn Ellese " );
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class BannerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        public LayoutInflater inflater;
        public Context context;

        /**
         * The constructor replaces this empty array with whatever is passed in.
         */
        public JSONArray items = new JSONArray();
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
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            Log.d("hEADERcrEVAMPAdapter","Banner constructor  getCount "+items.length());
            // The count is effectively unbounded whatever items holds, even when it is empty. Page
            // positions can therefore far exceed items.length() and have to be wrapped onto the
            // array to find an item.
            return Integer.MAX_VALUE;
        }

    }

    public class CarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView carousalRecycler;

        public CarouselHolder(@NonNull View itemView) {
            super(itemView);
            // This is the same view as the carousalRecycler found in onCreateViewHolder, which
            // carries the scroll listener.
            carousalRecycler = (RecyclerView) itemView.findViewById(R.id.homeworkcarousal_recycler_view);
        }

        public static RecyclerView getCarousalRecycler(CarouselHolder holder) {
            return holder.carousalRecycler;
        }
    }

    public class WinKeysHolder extends RecyclerView.ViewHolder {
        public RecyclerView keysRecycler;
        public LinearLayout earnKeysRootLayout;
        public TextView keysHeader;

        public WinKeysHolder(@NonNull View itemView) {
            super(itemView);

            keysRecycler = (RecyclerView) itemView.findViewById(R.id.win_keys_recycler_view);
            earnKeysRootLayout = (LinearLayout) itemView.findViewById(R.id.earnKeysRootView);
            keysHeader = (TextView)itemView.findViewById(R.id.winKeysHeader);
        }

        public static LinearLayout getEarnKeysRootLayout(WinKeysHolder h) {
            return h.earnKeysRootLayout;
        }

        public static TextView getKeysHeader(WinKeysHolder h){
            return h.keysHeader;
        }

        public static RecyclerView getKeysRecycler(WinKeysHolder h) {
            return h.keysRecycler;
        }
    }

    public class UserHeaderHolder extends RecyclerView.ViewHolder {
        public CACircularImageView userImage;

        public UserHeaderHolder(View itemView) {
            super(itemView);
            userImage = (CACircularImageView)itemView.findViewById(R.id.userImage);
        }
    }

    public class ButtonLayoutHolder extends RecyclerView.ViewHolder {
        public Button completedButton;
        public TextView upgradeProText;

        public ButtonLayoutHolder(View itemView) {
            super(itemView);
            completedButton = (Button)itemView.findViewById(R.id.hwCompletedButton);
            upgradeProText = (TextView) itemView.findViewById(R.id.upgradePro);
            // Pro status is read only when the holder is created. Recycled holders keep this
            // visibility through rebinds and notifyDataSetChanged, so a change in status shows
            // only on newly created holders.
            if(Preferences.get(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this), "IS_PRO_USER",false)){
                completedButton.setVisibility(View.VISIBLE);
                upgradeProText.setVisibility(View.GONE);
            }else{
                completedButton.setVisibility(View.GONE);
                upgradeProText.setVisibility(View.VISIBLE);
            }
        }

        public static TextView getUpgradeProText(ButtonLayoutHolder h) {
            return h.upgradeProText;
        }
        public static Button getCompletedButton(ButtonLayoutHolder h) {
            return h.completedButton;
        }
    }

    public class FooterTimeHolder extends RecyclerView.ViewHolder {
        public TextView homeWorkTime, dateText;
        public RelativeLayout footerLayout;

        public FooterTimeHolder(View itemView) {
            super(itemView);
            homeWorkTime = (TextView) itemView.findViewById(R.id.homeWorkTime);
            dateText = (TextView) itemView.findViewById(R.id.homeWorkDateText);
            footerLayout = (RelativeLayout) itemView.findViewById(R.id.homeworkFooter);
        }

        public static RelativeLayout getFooterLayout(FooterTimeHolder h) {
            return h.footerLayout;
        }
        public static TextView getDateText(FooterTimeHolder h) {
            return h.dateText;
        }
        public static TextView getTimeText(FooterTimeHolder h) {
            return h.homeWorkTime;
        }

    }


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

    public class ProgressHolder extends RecyclerView.ViewHolder {
        public LinearLayout progressRootLayout;

        public ProgressHolder(View itemView) {
            super(itemView);
            progressRootLayout = (LinearLayout)itemView.findViewById(R.id.progressRootView);
        }

        public static LinearLayout getProgressRootLayout(ProgressHolder h) {
            return h.progressRootLayout;
        }
    }

    public class ExtraBannerHolder extends RecyclerView.ViewHolder {
        public ImageView extraImage;

        public ExtraBannerHolder(View itemView) {
            super(itemView);
            extraImage = (ImageView)itemView.findViewById(R.id.extraIV);
        }

        public static ImageView getExtraImage(ExtraBannerHolder h) {
            return h.extraImage;
        }
    }

}
