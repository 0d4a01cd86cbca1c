/*
 * A `WebView` whose soft keyboard shows "next" as its action key. After the base class fills in
 * the editor info for a focused field, the action part of `imeOptions` is cleared and set to
 * `IME_ACTION_NEXT`.
 */
package com.SyleNex.settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

public class CustomWebView extends WebView {
    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The base class fills `outAttrs` first, and the action is changed afterwards so the
        // change is not overwritten.
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        if (outAttrs != null) {
            // Clear other IME actions and request "next"
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_GO;
            // Action values are small numbers, not separate bits: NONE=1, GO=2, SEARCH=3, SEND=4,
            // DONE=6. Clearing SEARCH and DONE alone already zeroes the low three bits.
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEARCH;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_SEND;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_DONE;
            outAttrs.imeOptions &= ~EditorInfo.IME_ACTION_NONE;
            // With the action field at 0, OR-ing in 5 yields NEXT. Flag bits above the action mask
            // are left unchanged.
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        return connection;
    }
}
