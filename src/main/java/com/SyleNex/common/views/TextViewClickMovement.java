/*
 * One GestureDetector serves all touches. onTouchEvent records the touched TextView and feeds the
 * detector; on finger up it maps the touch point to a text offset and looks for a URLSpan there. A
 * link found there goes to the listener with its kind, and the event ends; otherwise
 * LinkMovementMethod handles the touch. A long press reports the text of the TextView last passed
 * to onTouchEvent.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that hands taps on a link of a TextView to its listener (with the link and its
 * kind) instead of opening the link, and reports a long press with the TextView's text.
 */
public class TextViewClickMovement extends LinkMovementMethod {
    public OnTextViewClickMovementListener listener;
    public GestureDetector gestureDetector;
    public TextView widget;

    public TextViewClickMovement(OnTextViewClickMovementListener listener, Context context) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public void onLongPress(MotionEvent e) {
                if (widget != null) {
                    TextViewClickMovement.this.listener.onLongClick(widget.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(TextView textView, Spannable buffer, MotionEvent event) {
        // Stored so the long-press callback, which only receives the event, knows which TextView
        // to read.
        widget = textView;
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Layout layout = textView.getLayout();
            if (layout != null) {
                // Converts the touch to layout coordinates by removing the padding and adding the
                // view's scroll.
                int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
                int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
                int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
                URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
                if (links.length > 0) {
                    String url = links[0].getURL();
                    // The kind is WEB_URL only when the whole link text matches the platform's web
                    // URL pattern.
                    listener.onLinkClicked(url, Patterns.WEB_URL.matcher(url).matches() ? LinkType.WEB_URL : LinkType.NONE);
                    // Returning true keeps LinkMovementMethod from opening the link.
                    return true;
                }
            }
        }
        return super.onTouchEvent(textView, buffer, event);
    }

    public enum LinkType {
        WEB_URL,
        NONE
    }

    public interface OnTextViewClickMovementListener {
        void onLinkClicked(String linkText, LinkType type);

        void onLongClick(String text);
    }
}
