/*
 * Third stage of the tile completion sequence. When the tile's slide-out animation ends, it hides
 * the tile, slides the coins message in from the left and, 1000 ms later, posts
 * CompletedTaskRunnable to remove the tile. It reaches the adapter, holder and coin count through
 * the TileSlideOutListener that created it.
 */
package com.SyleNex.landingpage;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.SyleNex.common.CAAnimationListener;
import com.SyleNex.common.views.TranslateAnim;
import com.helloenglish.ielts.R;

import java.util.Locale;

public class TileAnimationEndListener extends CAAnimationListener {
    public final TileSlideOutListener slideOutListener;

    public TileAnimationEndListener(TileSlideOutListener slideOutListener) {
        this.slideOutListener = slideOutListener;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        HomeworkNewAdapter.CommonHomeworkHolder.getTileRootLayout(this.slideOutListener.completionListener.holder).clearAnimation();
        // INVISIBLE rather than GONE keeps the tile's space in the layout while the coins text
        // animates.
        HomeworkNewAdapter.CommonHomeworkHolder.getTileRootLayout(this.slideOutListener.completionListener.holder).setVisibility(View.INVISIBLE);
        // Starts one screen width to the left (the adapter's screen width times its density, e.g.
        // 360 × 3 = 1080 px) and slides to 0 over 600 ms, staying there afterwards.
        TranslateAnimation trans = new TranslateAnim(-HomeworkNewAdapter.accessScreenDpWidth(this.slideOutListener.completionListener.adapter) * HomeworkNewAdapter.accessDensity(this.slideOutListener.completionListener.adapter), 0.0f, 0.0f, 0.0f);
        trans.setDuration(600);
        trans.setFillAfter(true);
        TextView coinsTV = HomeworkNewAdapter.CommonHomeworkHolder.getBonusCoinsWon(this.slideOutListener.completionListener.holder);
        String congratulationsText = HomeworkNewAdapter.accessActivity(this.slideOutListener.completionListener.adapter).getString(R.string.homework_task_completed_animation_text);
        coinsTV.setVisibility(View.VISIBLE);
        String finalString = String.format(Locale.US, congratulationsText, this.slideOutListener.completionListener.coinsWon);
        // A coin count of zero or less leaves the text empty, while the view stays visible.
        if (this.slideOutListener.completionListener.coinsWon <= 0) {
            finalString = "";
        }
        coinsTV.setText(finalString);
        coinsTV.startAnimation(trans);
        new Handler().postDelayed(new CompletedTaskRunnable(this), 1000);
    }
}
