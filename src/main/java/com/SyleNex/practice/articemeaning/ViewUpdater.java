/*
 * Fills ArticleMeaning's content views from one set of values when run is called. It sets HTML
 * text, link colors and text sizes, and loads images through Glide into ImageSizeTarget and
 * ScaleTypeTarget. It makes the content visible and attaches click listeners. Each target and
 * listener receives this instance and reads its public fields, so those fields must be set before
 * run is called. run touches views directly and reaches them through ArticleMeaning's static
 * accessors.
 */
package com.SyleNex.practice.articemeaning;

import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

public class ViewUpdater implements Runnable {
    public final ArticleMeaning articleMeaning;
    /**
     * firstHtml fills the view from column3Layout, and secondHtml fills the view from
     * questionLayout.
     */
    public final String firstHtml;
    public final String secondHtml;
    /**
     * Passed to Color.parseColor, for example "#FF0000". A string that is not a valid color makes
     * parseColor throw IllegalArgumentException.
     */
    public final String linkColor;
    public final int firstTextSize;
    public final int secondTextSize;
    public final String imageUrl;
    // Read by the nested image targets and click listeners, not by run()
    public final int imageWidth;
    public final int imageHeight;
    public final String backgroundColor;
    public final String backgroundImageUrl;
    public final String actionLink;
    public final String actionText;
    /**
     * Only when true does the view from questionText get an ActionViewListener.
     */
    public final boolean clickable;
    // How ScaleTypeTarget scales the background image (an ImageView.ScaleType name), from the ad data
    public String scaleType;

    public ViewUpdater(ArticleMeaning articleMeaning, String firstHtml, String secondHtml, String linkColor, int firstTextSize, int secondTextSize, String imageUrl, int imageWidth, int imageHeight, String backgroundColor, String backgroundImageUrl, String actionLink, String actionText, boolean clickable) {
        this.articleMeaning = articleMeaning;
        this.firstHtml = firstHtml;
        this.secondHtml = secondHtml;
        this.linkColor = linkColor;
        this.firstTextSize = firstTextSize;
        this.secondTextSize = secondTextSize;
        this.imageUrl = imageUrl;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.backgroundColor = backgroundColor;
        this.backgroundImageUrl = backgroundImageUrl;
        this.actionLink = actionLink;
        this.actionText = actionText;
        this.clickable = clickable;
    }

    @Override
    public void run() {
        // With no first HTML, column3Layout is hidden and questionLayout is capped at 2 lines.
        if (CAUtility.isValidString(this.firstHtml)) {
            ArticleMeaning.column3Layout(this.articleMeaning).setText(Html.fromHtml(this.firstHtml));
            // LinkMovementMethod makes links inside the HTML respond to taps.
            ArticleMeaning.column3Layout(this.articleMeaning).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            ArticleMeaning.column3Layout(this.articleMeaning).setVisibility(View.GONE);
            ArticleMeaning.questionLayout(this.articleMeaning).setMaxLines(2);
            ArticleMeaning.questionLayout(this.articleMeaning).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        }
        if (CAUtility.isValidString(this.secondHtml)) {
            ArticleMeaning.questionLayout(this.articleMeaning).setText(Html.fromHtml(this.secondHtml));
            ArticleMeaning.questionLayout(this.articleMeaning).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // An empty second HTML hides questionLayout. Its size and listener are still set
            // below.
            ArticleMeaning.questionLayout(this.articleMeaning).setVisibility(View.GONE);
        }
        if (CAUtility.isValidString(this.linkColor)) {
            ArticleMeaning.column3Layout(this.articleMeaning).setLinkTextColor(Color.parseColor(this.linkColor));
            ArticleMeaning.questionLayout(this.articleMeaning).setLinkTextColor(Color.parseColor(this.linkColor));
        }
        // Both sizes are applied in sp on every run; with no first HTML, questionLayout stays at 14sp.
        ArticleMeaning.column3Layout(this.articleMeaning).setTextSize(TypedValue.COMPLEX_UNIT_SP, this.firstTextSize);
        ArticleMeaning.questionLayout(this.articleMeaning).setTextSize(TypedValue.COMPLEX_UNIT_SP, CAUtility.isValidString(this.firstHtml) ? this.secondTextSize : 14.0f);
        if (CAUtility.isValidString(this.imageUrl)) {
            // The bitmap goes to an ImageSizeTarget built from this instance; nothing is loaded
            // when imageUrl is not a valid string.
            Glide.with(this.articleMeaning).asBitmap().load(this.imageUrl).into(new ImageSizeTarget(this));
        }
        if (CAUtility.isValidString(this.backgroundColor)) {
            ArticleMeaning.questionText(this.articleMeaning).setBackgroundColor(Color.parseColor(this.backgroundColor));
        }
        if (CAUtility.isValidString(this.backgroundImageUrl)) {
            // The background view is looked up by id on each run, and ScaleTypeTarget receives it
            // along with this instance.
            ImageView adBackgroundImage = articleMeaning.findViewById(R.id.adBackgroundImage);
            Glide.with(this.articleMeaning).asBitmap().load(this.backgroundImageUrl).into(new ScaleTypeTarget(this, adBackgroundImage));
        }
        // These views are shown whichever optional values were valid, so an empty ad still shows
        // the container.
        ArticleMeaning.questionText(this.articleMeaning).setVisibility(View.VISIBLE);
        ArticleMeaning.countdownTimer2(this.articleMeaning).setVisibility(View.VISIBLE);
        ArticleMeaning.setContentVisible(this.articleMeaning, true);
        // Every run sets new listeners, replacing any set on these views before.
        ArticleMeaning.column3Layout(this.articleMeaning).setOnClickListener(new ActionClickListener(this));
        ArticleMeaning.questionLayout(this.articleMeaning).setOnClickListener(new ActionTapListener(this));
        if (this.clickable) {
            ArticleMeaning.questionText(this.articleMeaning).setOnClickListener(new ActionViewListener(this));
        }
    }
}
