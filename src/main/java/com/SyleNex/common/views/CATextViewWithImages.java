/*
 * Each image tag in text given to setText becomes an ImageSpan of the named drawable, scaled to a
 * chosen height with its aspect ratio kept. When a click listener is already set, a ClickableSpan
 * over the same characters reports the name. Text with no tag goes to TextView unchanged. Spans
 * are built inside setText, so imageSize and the listener must be set before the text for them to
 * apply.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextView whose text may hold images as "[img src=drawable_name/]": each tag is shown as that
 * drawable, imageSize pixels high (the text's line height when 0). With an OnImageClickListener
 * set, tapping an image reports its drawable name.
 */
public class CATextViewWithImages extends TextView {
    /**
     * Group 1 is the drawable name, made of letters, digits and underscores only; "[img
     * src=star_1/]" gives "star_1".
     */
    public static final Pattern IMAGE_TAG = Pattern.compile("\\[img src=([a-zA-Z0-9_]+)/\\]");
    public int imageSize;
    public OnImageClickListener onImageClickListener;

    public CATextViewWithImages(Context context) {
        super(context);
    }

    public CATextViewWithImages(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    public void setOnImageClickListener(OnImageClickListener listener) {
        onImageClickListener = listener;
        if (listener != null) {
            // A ClickableSpan only gets taps when its TextView has a link movement method.
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // This first scan only decides whether any work is needed; a new matcher is made below
        // because this one has already moved forward.
        if (text == null || !IMAGE_TAG.matcher(text).find()) {
            super.setText(text, type);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = IMAGE_TAG.matcher(text);
        while (matcher.find()) {
            final String name = matcher.group(1);
            // A name that is not a drawable of this package gives 0, and that tag stays as plain
            // text.
            int resId = getResources().getIdentifier(name, "drawable", getContext().getPackageName());
            if (resId == 0) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(getContext(), resId);
            int height = imageSize > 0 ? imageSize : getLineHeight();
            // The width follows the drawable's aspect ratio: a height of 40 and an intrinsic size
            // of 200 by 100 give 80. A drawable with no intrinsic height is drawn square.
            int width = drawable.getIntrinsicHeight() > 0
                    ? height * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight() : height;
            drawable.setBounds(0, 0, width, height);
            // Both spans cover the whole tag, so the tag's characters are drawn as the picture.
            builder.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (onImageClickListener != null) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (onImageClickListener != null) {
                            onImageClickListener.onImageClick(name);
                        }
                    }
                }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(builder, BufferType.SPANNABLE);
    }

    public interface OnImageClickListener {
        void onImageClick(String imageName);
    }
}
