/*
 * When a lesson tile's animation ends, copies the tapped tile's background, image, name and
 * description into the expanding tile views and positions them with margins. There are two margin
 * layouts, chosen by NewMainActivity.isEnabled. After 50 ms it hands off to PostOnUiRunnable,
 * which runs AnimateTilesRunnable on the UI thread. The package-visible fields are the state that
 * AnimateTilesRunnable and its listeners read through postRunnable.tileListener; the private
 * fields are sources read only here.
 */
package com.SyleNex.landingpage;

import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.RoundedImageView;
import com.SyleNex.tasks.entity.Level;
import com.helloenglish.ielts.R;

public class LessonTileAnimationListener extends CAAnimationListener {
    final NewMainActivity activity;
    final RelativeLayout tileLayout;
    private final RelativeLayout tileBackgroundLayout;
    private final RoundedImageView lessonImageView;
    private final ImageView sourceImageView;
    final TextView nameView;
    private final TextView sourceNameView;
    final TextView descriptionView;
    private final TextView sourceDescriptionView;
    final View tileView;
    /**
     * The vertical base that AnimateTilesRunnable adds to each view's top when computing its
     * starting Y offset.
     */
    final int tileTop;
    final LinearLayout popupLayout;
    final Level level;
    final RelativeLayout overlayLayout;
    final TextView lockTextView;

    LessonTileAnimationListener(NewMainActivity a, RelativeLayout layout, RelativeLayout backgroundLayout, RoundedImageView imageView, ImageView fadedImageView, TextView tileNameView, TextView sourceTileNameView, TextView tileDescriptionView, TextView sourceTileDescriptionView, View view, int top, LinearLayout linearLayout, Level l, RelativeLayout layout2, TextView lockedTextView) {
        activity = a;
        tileLayout = layout;
        tileBackgroundLayout = backgroundLayout;
        lessonImageView = imageView;
        sourceImageView = fadedImageView;
        nameView = tileNameView;
        sourceNameView = sourceTileNameView;
        descriptionView = tileDescriptionView;
        sourceDescriptionView = sourceTileDescriptionView;
        tileView = view;
        tileTop = top;
        popupLayout = linearLayout;
        level = l;
        overlayLayout = layout2;
        lockTextView = lockedTextView;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            tileLayout.setBackground(tileBackgroundLayout.getBackground());
        } else {
            tileLayout.setBackgroundDrawable(tileBackgroundLayout.getBackground());
        }

        lessonImageView.setImageDrawable(sourceImageView.getDrawable());
        nameView.setText(sourceNameView.getText());
        descriptionView.setText(sourceDescriptionView.getText());
        // A spec of 0 is UNSPECIFIED with size 0, so getMeasuredWidth gives the natural width of
        // the text just set, and the margins below use it.
        nameView.measure(0, 0);
        descriptionView.measure(0, 0);
        if (NewMainActivity.isEnabled(activity)) {
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
            // topMargin = (0.75 × getTouchCurrentY − 30) × getTouchStartY, truncated to int.
            // Example: 200 and 2 give (150 − 30) × 2 = 240.
            descriptionLayoutParams.topMargin = (int) ((.75 * NewMainActivity.getTouchCurrentY(activity) - 30) * NewMainActivity.getTouchStartY(activity));
            // The base 77 × getTouchStartY plus half of 20% of the measured width of
            // R.id.description inside tileView. Example: width 300 and getTouchStartY 2 give 154 +
            // 30 = 184.
            descriptionLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (((double) tileView.findViewById(R.id.description).getMeasuredWidth() * 0.2) / 2));
            descriptionLayoutParams.rightMargin = (int) (56 * NewMainActivity.getTouchStartY(activity));
            descriptionView.setLayoutParams(descriptionLayoutParams);

            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            // Same form as the description's top margin but with 80, so the name sits 50 ×
            // getTouchStartY above the description.
            nameLayoutParams.topMargin = (int) ((0.75 * NewMainActivity.getTouchCurrentY(activity) - 80) * NewMainActivity.getTouchStartY(activity));
            // Adds half of 1.8 times the name's measured width. Example: width 100 and
            // getTouchStartY 2 give 154 + 90 = 244.
            nameLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (((double) nameView.getMeasuredWidth() * 1.8) / 2));
            nameView.setLayoutParams(nameLayoutParams);
        } else {
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
            // The base drops from 77 to 55 when the description is wider than half of
            // getTouchCurrentY × getTouchStartY. Example: 400 and 2 give a threshold of 400, so
            // width 450 gives 110 + 45 = 155.
            if (descriptionView.getMeasuredWidth() > NewMainActivity.getTouchCurrentY(activity) * NewMainActivity.getTouchStartY(activity) / 2) {
                descriptionLayoutParams.leftMargin = (int) ((55 * NewMainActivity.getTouchStartY(activity)) + (((double) descriptionView.getMeasuredWidth() * 0.2) / 2));
            } else {
                descriptionLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (((double) descriptionView.getMeasuredWidth() * 0.2) / 2));
            }
            // rightMargin = (getTouchCurrentY + 100) × getTouchStartY / 2. Example: 400 and 2 give
            // 500.
            descriptionLayoutParams.rightMargin = (int) ((NewMainActivity.getTouchCurrentY(activity) + 100) * NewMainActivity.getTouchStartY(activity) / 2);
            descriptionView.setLayoutParams(descriptionLayoutParams);

            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
            nameLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (((double) nameView.getMeasuredWidth() * 1.8) / 2));
            nameView.setLayoutParams(nameLayoutParams);

            // Only this branch moves the tile layout itself.
            RelativeLayout.LayoutParams tileLayoutParams = (RelativeLayout.LayoutParams) tileLayout.getLayoutParams();
            tileLayoutParams.leftMargin = (int) (87 * NewMainActivity.getTouchStartY(activity));
            tileLayoutParams.topMargin = (int) (30 * NewMainActivity.getTouchStartY(activity));
            tileLayout.setLayoutParams(tileLayoutParams);
        }

        descriptionView.setText(sourceDescriptionView.getText());
        // Hidden here so that DescriptionVisibleListener can reveal it when its slide begins.
        descriptionView.setVisibility(View.INVISIBLE);
        // Handler() binds to the current thread's looper. The 50 ms delay lets a layout pass apply
        // the margins set above before AnimateTilesRunnable reads getLeft and getTop.
        new Handler().postDelayed(new PostOnUiRunnable(this), 50);
    }
}
