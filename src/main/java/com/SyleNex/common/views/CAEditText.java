/*
 * An EditText with the two usual constructors and nothing added, so it behaves just as its parent
 * class does.
 */
package com.SyleNex.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The message field of the chat screens.
 */
public class CAEditText extends EditText {

    public CAEditText(Context context) {
        super(context);
    }

    public CAEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
