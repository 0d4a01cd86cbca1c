/*
 * Finishes a hero-to-tile transition once the running animation ends. It copies the source hero's
 * background, image, title and description into the target views, then rewrites the target margins
 * from NewMainActivity values. NewMainActivity.isEnabled chooses which margin formulas apply; all
 * of them scale fixed numbers by getTouchStartY, and several also use getTouchCurrentY and
 * measured text widths. The description is then hidden, and a PostLayoutRunnable wrapping this
 * listener is posted 50 ms later; TileAnimationRunnable reads these same fields through that
 * runnable's listener to build its animations.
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
import com.helloenglish.ielts.R;

/**
 * Will setup animation to translate from origanal view to tile's target location. Basically transform
 */
public class HeroLayoutListener extends CAAnimationListener {
    public final NewMainActivity activity;
    public final RelativeLayout sourceLayout;
    public final ImageView sourceImage;
    public final TextView sourceTitle;
    public final TextView sourceDescription;
    public final RelativeLayout targetLayout;
    public final RoundedImageView targetImage;
    public final TextView targetTitle;
    public final TextView targetDescription;
    public final View tileView;
    /**
     * Tile offset that TileAnimationRunnable adds to the tops of the tile's children to get the
     * vertical start of each translate.
     */
    public final int tileTop;
    public final LinearLayout cardsLayout;
    public final RelativeLayout overlayLayout;
    public final TextView extraText;

    public HeroLayoutListener(NewMainActivity activity, RelativeLayout targetLayout, RelativeLayout sourceLayout, RoundedImageView targetImage, ImageView sourceImage, TextView targetTitle, TextView sourceTitle, TextView targetDescription, TextView sourceDescription, View tileView, int tileTop, LinearLayout cardsLayout, RelativeLayout overlayLayout, TextView extraText) {
        this.activity = activity;
        this.targetLayout = targetLayout;
        this.sourceLayout = sourceLayout;
        this.targetImage = targetImage;
        this.sourceImage = sourceImage;
        this.targetTitle = targetTitle;
        this.sourceTitle = sourceTitle;
        this.targetDescription = targetDescription;
        this.sourceDescription = sourceDescription;
        this.tileView = tileView;
        this.tileTop = tileTop;
        this.cardsLayout = cardsLayout;
        this.overlayLayout = overlayLayout;
        this.extraText = extraText;
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // setBackground exists only from API 16, so older devices set the same drawable through
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16)
            targetLayout.setBackground(sourceLayout.getBackground());
        else targetLayout.setBackgroundDrawable(sourceLayout.getBackground());
        targetImage.setImageDrawable(sourceImage.getDrawable());
        targetTitle.setText(sourceTitle.getText());
        targetDescription.setText(sourceDescription.getText());

        // measure(0, 0) passes UNSPECIFIED specs, so the measured widths read below reflect the
        // text just set, unconstrained by the parent.
        targetTitle.measure(0, 0);
        targetDescription.measure(0, 0);

        if (NewMainActivity.isEnabled(activity)) {
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) targetDescription.getLayoutParams();
            // With getTouchCurrentY 400 and getTouchStartY 2 this gives (0.75 * 400 - 30) * 2 =
            // 540; the title below uses 80 instead of 30 and lands at 440, 100 px higher.
            descriptionLayoutParams.topMargin = (int) (((0.75 * NewMainActivity.getTouchCurrentY(activity)) - 30) * NewMainActivity.getTouchStartY(activity));
            // The width comes from the tile's own description view, not the target; with scale 2
            // and a 300 px width this is 154 + 30 = 184.
            descriptionLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (0.2 * tileView.findViewById(R.id.description).getMeasuredWidth() / 2));
            descriptionLayoutParams.rightMargin = (int) (56 * NewMainActivity.getTouchStartY(activity));
            targetDescription.setLayoutParams(descriptionLayoutParams);

            RelativeLayout.LayoutParams titleTextParam = (RelativeLayout.LayoutParams) targetTitle.getLayoutParams();
            titleTextParam.topMargin = (int) ((0.75 * NewMainActivity.getTouchCurrentY(activity) - 80) * NewMainActivity.getTouchStartY(activity));
            titleTextParam.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (1.8 * targetTitle.getMeasuredWidth() / 2));
            targetTitle.setLayoutParams(titleTextParam);
        } else {
            RelativeLayout.LayoutParams descriptionLayoutParams = (RelativeLayout.LayoutParams) targetDescription.getLayoutParams();
            // The threshold is half of getTouchCurrentY times getTouchStartY, e.g. 400 * 2 / 2 =
            // 400. A 450 px description takes the 55-based margin (110 + 45 = 155), and a narrower
            // one takes the 77-based margin.
            if (targetDescription.getMeasuredWidth() > ((NewMainActivity.getTouchCurrentY(activity) * NewMainActivity.getTouchStartY(activity)) / 2)) {
                descriptionLayoutParams.leftMargin = (int) ((55 * NewMainActivity.getTouchStartY(activity)) + (0.2 * targetDescription.getMeasuredWidth() / 2));
            } else {
                descriptionLayoutParams.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (0.2 * targetDescription.getMeasuredWidth() / 2));
            }
            // The same example values give (400 + 100) * 2 / 2 = 500 px of right margin.
            descriptionLayoutParams.rightMargin = (int) (((NewMainActivity.getTouchCurrentY(activity) + 100) * NewMainActivity.getTouchStartY(activity)) / 2);
            targetDescription.setLayoutParams(descriptionLayoutParams);


            RelativeLayout.LayoutParams titleTextParam = (RelativeLayout.LayoutParams) targetTitle.getLayoutParams();
            titleTextParam.leftMargin = (int) ((77 * NewMainActivity.getTouchStartY(activity)) + (1.8 * targetTitle.getMeasuredWidth() / 2));
            targetTitle.setLayoutParams(titleTextParam);

            // Only this branch moves the whole target layout, to 87 and 30 units scaled by
            // getTouchStartY.
            RelativeLayout.LayoutParams lastlayoutParams = (RelativeLayout.LayoutParams) targetLayout.getLayoutParams();
            lastlayoutParams.leftMargin = (int) (87 * NewMainActivity.getTouchStartY(activity));
            lastlayoutParams.topMargin = (int) (30 * NewMainActivity.getTouchStartY(activity));
            targetLayout.setLayoutParams(lastlayoutParams);
        }


        targetDescription.setText(sourceDescription.getText());
        // INVISIBLE rather than GONE, so the view keeps its laid-out size and position while
        // hidden.
        targetDescription.setVisibility(View.INVISIBLE);

        // Handler() binds to the calling thread's Looper, so PostLayoutRunnable runs on this same
        // UI thread 50 ms after this callback returns.
        new Handler().postDelayed(new PostLayoutRunnable(this), 50);
    }


}
