package com.SyleNex.landingpage;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import com.SyleNex.common.preferences.Preferences;
import com.SyleNex.common.views.CACircularImageView;
import com.SyleNex.lessons.slides.slide.CASlideViewer;
import com.helloenglish.ielts.R;

/**
 * RecyclerView adapter for the homework landing list. Each nested holder class binds the views of
 * one row layout. Every holder except ViewHolder is a non-static inner class, so it keeps a
 * reference to this adapter and can only be created through an adapter instance.
 */
public class HomeworkNewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public String avatarName;
    public boolean animationEnabled;

    /**
     * Holder for the key replenish row. It has exactly five key image slots, one field per key, so
     * showing a different number of keys means changing both the layout and this class.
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

        /**
         * Each findViewById result is cast to the widget type the layout is expected to use. A
         * missing id leaves the field null. An id bound to a different widget type throws
         * ClassCastException when the holder is created, not later at bind time.
         */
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

        /**
         * The accessors are static and take the holder as an argument instead of reading this.
         * Callers must pass a non-null holder of this exact type.
         */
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
     * Holder for the "win keys" row. It contains its own nested RecyclerView, which needs its own
     * adapter and layout manager set by whoever binds this row.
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
     * Holder for a progress row. It exposes only the root layout, so anything drawn inside must be
     * added to or found under that layout.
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
     * Holder for an extra banner row that consists of a single image.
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
     * Holder for the bottom banner row. layout1 and layout2 use the same ids as in
     * BottomCarouselHolder. Each lookup is scoped to this holder's own view, so the two rows do
     * not clash.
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
     * Holder for the homework footer, which shows a time and a date text inside one footer layout.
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
    }

    /**
     * Holder for the row with the completion button. It is the only holder whose constructor does
     * more than look up views, because it reads preferences through the enclosing adapter.
     */
    public class ButtonLayoutHolder extends RecyclerView.ViewHolder {
        public Button completedButton;
        public TextView upgradeProText;
        /**
         * Visibility is decided once, when the holder is created, not on each bind. A recycled
         * holder keeps the state it had at creation, so a change in pro status only shows once new
         * holders are inflated, unless the binding code resets these two views. When the
         * IS_PRO_USER preference is missing, it defaults to false and the upgrade prompt is shown.
         */
        public ButtonLayoutHolder(View view){
            super(view);
            completedButton = (Button) view.findViewById(R.id.hwCompletedButton);
            upgradeProText = (TextView) view.findViewById(R.id.upgradePro);
            // Pro users get the completed button, others the upgrade prompt
            if(Preferences.get(HomeworkNewAdapter.getActivity(HomeworkNewAdapter.this), "IS_PRO_USER", false)){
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
     * Holder that exposes only the circular user image and has no static accessor. Callers read
     * userImage directly.
     */
    public class UserHeaderHolder extends RecyclerView.ViewHolder {

        public CACircularImageView userImage;
        public UserHeaderHolder(View view){
            super(view);
            userImage = (CACircularImageView) view.findViewById(R.id.userImage);
        }
    }

    /**
     * Holder for the bottom carousel of students. It holds a nested RecyclerView together with a
     * progress view, a refresh image and a "no session" text.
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
            // This uses the same recycler id as CarouselHolder, so both row layouts must declare
            // homeworkcarousal_recycler_view as a RecyclerView.
            carouselRecycler = (RecyclerView) view.findViewById(R.id.homeworkcarousal_recycler_view);
            headerText = (TextView) view.findViewById(R.id.headerText);
            // The progress view id is taken from the com.jirbo.adcolony R class, not the app's R.
            // The view with this id in the row layout must be a RelativeLayout, or the cast fails.
            progressBar = (RelativeLayout) view.findViewById(com.jirbo.adcolony.R.id.progressBar);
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
     * Holder for the header banner. It is built around a ViewFlipper whose first page uses the
     * flip1 text views.
     */
    public class HeaderBannerHolder extends RecyclerView.ViewHolder {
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

        /**
         * Several ids here also appear in TrendingViewHolder: userImage, userName, proBackground,
         * proImage, header_space and headGearIV. Renaming one of these in a shared layout affects
         * both holders.
         */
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
     * Holder for the trending header. It shows a CASlideViewer together with the user's avatar,
     * pro badge, ribbons and the containers around the avatar.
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
     * Holder for the segment carousel. It holds a nested RecyclerView plus rank, completion score
     * and memory score layouts.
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
     * Minimal carousel holder that exposes only the nested RecyclerView. Its id is shared with
     * BottomCarouselHolder.
     */
    public class CarouselHolder extends RecyclerView.ViewHolder {
        public RecyclerView carousalRecycler;
        public CarouselHolder(View view) {
            super(view);
            carousalRecycler = (RecyclerView) view.findViewById(R.id.homeworkcarousal_recycler_view);
        }

        public static RecyclerView getCarousalRecycler(CarouselHolder holder) {
            return holder.carousalRecycler;
        }
    }

    /**
     * Holder for a plain tile with a title, a description and an image inside a root layout.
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
     * Holder for the common homework tile. It has the most views of any holder. These include a
     * done icon, bonus coin texts, two deposit images and a dummy image used for animation, all
     * looked up from one tile layout.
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
        public ImageView tileDeposit1;
        public ImageView tileDeposit2;
        public RelativeLayout tileOuterLayout;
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
            // The outer container is a CardView, so the layout's outerContainer must be a CardView
            // for this cast to succeed.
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
     * Holder for a section header. It has a title, a subtitle, a top bar and a help layout with
     * its own text.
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

    /**
     * Generic holder that looks up no views. Unlike the other holders it is static, so it holds no
     * reference to the adapter and can be created without an adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder  {

        public ViewHolder(View pView) {
            super(pView);
        }
    }

}
