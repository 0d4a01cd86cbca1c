/*
 * CAFlowLayout wraps children into rows: three 40x20 children, each with a 5 px right margin, laid
 * out under a 100 px AT_MOST width. The check covers the measured size and where the second and
 * third children are placed.
 */
package com.SyleNex.common.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CAFlowLayoutTest {

    @Test
    public void childThatDoesNotFitStartsTheNextRow() {
        CAFlowLayout flow = new CAFlowLayout(RuntimeEnvironment.getApplication());
        View[] words = new View[3];
        for (int i = 0; i < words.length; i++) {
            words[i] = new View(RuntimeEnvironment.getApplication());
            CAFlowLayout.LayoutParams params = new CAFlowLayout.LayoutParams(40, 20);
            params.rightMargin = 5;
            flow.addView(words[i], params);
        }

        flow.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, flow.getMeasuredWidth(), flow.getMeasuredHeight());

        // With its margin each child takes 45 px. Two children fit in 90 px, but a third would
        // need 135 px, which is over 100, so it starts a second row. The width is the widest row
        // (90), and the height is two rows of 20 (40).
        assertEquals(90, flow.getMeasuredWidth());
        assertEquals(40, flow.getMeasuredHeight());
        // The second child starts after the first child's 40 px plus its 5 px margin.
        assertEquals(45, words[1].getLeft());
        assertEquals(0, words[1].getTop());
        assertEquals(0, words[2].getLeft());
        assertEquals(20, words[2].getTop());
    }
}
