/*
 * Fills the lesson's bottom banner from fixed ad values when run: it sets the title and subtitle
 * as HTML with tappable links, applies theme colours and sizes, loads an optional image, sends
 * view analytics and attaches click handlers. Images load asynchronously through Glide into
 * HttpBannerImageTarget or LocalBannerImageTarget. Those targets read the scale fields back from
 * this object, as do the three click listeners with the click fields. Because it changes views, it
 * has to run on the main thread.
 */
package com.SyleNex.lessons.lesson;

import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.SyleNex.analytics.CAAnalyticsUtility;
import com.SyleNex.common.CAUtility;
import com.bumptech.glide.Glide;
import com.helloenglish.ielts.R;

import java.util.HashMap;

public class BottomBannerAdUpdater implements Runnable {
    public final CALesson lesson;
    public final String text;
    public final String subtitle;
    public final String linkColor;
    public final int textSize;
    public final int subtitleTextSize;
    public final String imagePath;
    /**
     * The image targets multiply this by screen density to get the image height in pixels, and
     * imageWidthScale gives the width the same way.
     */
    public final int imageHeightScale;
    public final int imageWidthScale;
    public final String impressionUrl;
    public final String clickUrl;
    public final String clickTitle;
    /**
     * Only when this is true does a tap on the whole container open the ad. Title and subtitle
     * taps are wired either way.
     */
    public final boolean clickable;

    public BottomBannerAdUpdater(CALesson lesson, String text, String subtitle, String linkColor, int textSize, int subtitleTextSize, String imagePath, int imageHeightScale, int imageWidthScale, String impressionUrl, String clickUrl, String clickTitle, boolean clickable) {
        this.lesson = lesson;
        this.text = text;
        this.subtitle = subtitle;
        this.linkColor = linkColor;
        this.textSize = textSize;
        this.subtitleTextSize = subtitleTextSize;
        this.imagePath = imagePath;
        this.imageHeightScale = imageHeightScale;
        this.imageWidthScale = imageWidthScale;
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.clickTitle = clickTitle;
        this.clickable = clickable;
    }

    @Override
    public void run() {
        // isValidString decides each optional part. A title that fails it is hidden, and the
        // subtitle is then allowed two lines.
        if (CAUtility.isValidString(text)) {
            // fromHtml parses the markup, and LinkMovementMethod makes its anchor links respond to
            // taps.
            CALesson.getBannerText(lesson).setText(Html.fromHtml(text));
            CALesson.getBannerText(lesson).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            CALesson.getBannerText(lesson).setVisibility(View.GONE);
            CALesson.getBannerSubtitleView(lesson).setMaxLines(2);
            CALesson.getBannerSubtitleView(lesson).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }

        if (CAUtility.isValidString(subtitle)) {
            CALesson.getBannerSubtitleView(lesson).setText(Html.fromHtml(subtitle));
            CALesson.getBannerSubtitleView(lesson).setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            CALesson.getBannerSubtitleView(lesson).setVisibility(View.GONE);
        }

        // Theme 1 gives a ca_blue banner with white text. Theme 2 gives a white banner, and any
        // other theme a ca_yellow banner, both with ca_blue text.
        if (CAUtility.getTheme() == 1) {
            CALesson.getBannerContainer(lesson).setBackgroundColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerText(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.white));
            CALesson.getBannerSubtitleView(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.white));
            CALesson.getBannerText(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.white));
            CALesson.getBannerSubtitleView(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.white));
        } else if (CAUtility.getTheme() == 2) {
            CALesson.getBannerContainer(lesson).setBackgroundColor(Color.parseColor("#FFFFFF"));
            CALesson.getBannerText(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerSubtitleView(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerText(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerSubtitleView(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
        } else {
            CALesson.getBannerContainer(lesson).setBackgroundColor(ContextCompat.getColor(lesson, R.color.ca_yellow));
            CALesson.getBannerText(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerSubtitleView(lesson).setTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerText(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
            CALesson.getBannerSubtitleView(lesson).setLinkTextColor(ContextCompat.getColor(lesson, R.color.ca_blue));
        }

        // This runs after the theme block so that a supplied link colour overrides the theme's.
        // Color.parseColor throws IllegalArgumentException on a string it can't parse.
        if (CAUtility.isValidString(linkColor)) {
            CALesson.getBannerText(lesson).setLinkTextColor(Color.parseColor(linkColor));
            CALesson.getBannerSubtitleView(lesson).setLinkTextColor(Color.parseColor(linkColor));
        }

        // These sizes are in sp, so they scale with the user's font setting.
        CALesson.getBannerText(lesson).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        CALesson.getBannerSubtitleView(lesson).setTextSize(TypedValue.COMPLEX_UNIT_SP, subtitleTextSize);

        if (CAUtility.isValidString(imagePath)) {
            // Any path containing "http" anywhere is loaded as a URL. Other paths are read from
            // the lesson's download folder: lesson id 12 with "a.png" gives
            // <filesDir>/Downloadable Lessons/T12/a.png.
            if (imagePath.contains("http")) {
                Glide.with(lesson).asBitmap().load(imagePath).into(new HttpBannerImageTarget(this));
            } else {
                String path = lesson.getFilesDir().getAbsolutePath() + "/Downloadable Lessons/T" + CALesson.getLessonId(lesson) + "/";
                Glide.with(lesson).asBitmap().load(path + imagePath).into(new LocalBannerImageTarget(this));
            }
        }
        // Each run reports one banner view three ways, all keyed by lesson id: an Ads event, a
        // Trivia_ad_viewed event with id and location, and the impression URL.
        HashMap<String, String> eventNames = new HashMap<>();
        eventNames.put("id", "" + CALesson.getLessonId(lesson));
        eventNames.put("location", "bottomBanner");
        CAAnalyticsUtility.sendEvent("Ads", "Trivia_bottomBanner_viewed", "id:" + CALesson.getLessonId(lesson));
        CAUtility.event(lesson.getApplicationContext(), "Trivia_ad_viewed", eventNames);
        CAAnalyticsUtility.loadImpressionAnalytics(lesson.getApplicationContext(), CALesson.getLessonId(lesson) + "", impressionUrl);
        // The container is shown before the image arrives, since Glide calls back later, and it is
        // shown even if both texts were hidden.
        CALesson.getBannerContainer(lesson).setVisibility(View.VISIBLE);
        // Both text views get handlers even when hidden, and every handler opens the same URL and
        // title.
        CALesson.getBannerText(lesson).setOnClickListener(new BannerImageClickListener(this));
        CALesson.getBannerSubtitleView(lesson).setOnClickListener(new BannerTextClickListener(this));
        if (clickable)
            CALesson.getBannerContainer(lesson).setOnClickListener(new BannerContainerClickListener(this));
    }
}
