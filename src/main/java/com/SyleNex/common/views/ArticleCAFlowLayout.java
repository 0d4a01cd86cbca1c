package com.SyleNex.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Flow layout holding the words of an article.
 */
public class ArticleCAFlowLayout extends CAFlowLayout {

    public ArticleCAFlowLayout(Context context) {
        super(context);
    }

    public ArticleCAFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
