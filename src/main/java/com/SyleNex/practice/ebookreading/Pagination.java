package com.SyleNex.practice.ebookreading;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

/**
 * This pagination class splits a text into pages that each fit
 * into the given page height.
 */
public class Pagination {
    public final int width;
    public final int pageHeight;
    public final List<CharSequence> pages;
    public final CharSequence text;
    public final TextPaint paint;
    public final float spacingMult;
    public final float spacingAdd;
    public final boolean includePad;

    /**
     * Instantiates a new Pagination class.
     *
     * @param text        the text that has been constructed manually
     * @param width       the width of the text layout
     * @param pageHeight  the page height
     * @param paint       the paint which has been used in constructing the text.
     * @param spacingMult spacing factor for line.
     * @param spacingAdd  spacing to be added for each line
     * @param includePad  whether font padding is included in the layout.
     */
    public Pagination(CharSequence text, int width, int pageHeight,
                      TextPaint paint, float spacingMult, float spacingAdd, boolean includePad) {
        this.text = text;
        this.width = width;
        this.pageHeight = pageHeight;
        this.paint = paint;
        this.spacingMult = spacingMult;
        this.spacingAdd = spacingAdd;
        this.includePad = includePad;
        pages = new ArrayList<>();
        paginate();
    }

    public final void addPage(CharSequence str) {
        pages.add(str);
    }

    /**
     * Each call appends to pages, and the constructor already calls it once. With null text, no
     * pages are added.
     */
    public final void paginate() {
        if (text == null)
            return;
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL, spacingMult, spacingAdd, includePad);
        int linecount = layout.getLineCount();
        CharSequence remaining = layout.getText();
        int bottom, startline = 0;
        bottom = pageHeight;
        for (int i = 0; i < linecount; i++) {
            if (bottom < layout.getLineBottom(i)) {
                addPage(remaining.subSequence(startline, layout.getLineStart(i)));
                startline = layout.getLineStart(i);
                bottom = layout.getLineTop(i) + pageHeight;
            }
            // The last line always closes the final page, even when no break happened on it.
            if (i == linecount - 1) {
                addPage(remaining.subSequence(startline, layout.getLineEnd(i)));
                return;
            }

        }
    }

    /**
     * Get specific page text.
     *
     * @param page the page number
     * @return the char sequence for the page
     */
    public CharSequence get(int page) {
        // An index out of range returns null instead of throwing.
        if (page < 0 || page >= pages.size())
            return null;
        return pages.get(page);
    }

    /**
     * Get the size of the pagination.
     *
     * @return the page count
     */
    public int size() {
        return pages.size();
    }
}
