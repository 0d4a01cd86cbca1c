package com.SyleNex.landingpage;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.SyleNex.lessons.slides.slide.CASlideViewer;
import com.helloenglish.ielts.R;

/**
 * The homework list's header banner row (view type 10): the paged banners with their dots, the
 * user's name, avatar and picture, and the skin's head gear and ribbons.
 */
public class BannerViewHolder extends RecyclerView.ViewHolder {
    public CASlideViewer bannerPager;
    public LinearLayout dotsLayout;
    public ViewPager trendingPager;
    public TextView userName;
    public ImageView userImage;
    public ImageView avatarPlaceholder;
    public FrameLayout containerLayout;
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
