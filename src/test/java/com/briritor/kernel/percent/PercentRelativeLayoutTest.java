/*
 * Checks that PercentRelativeLayout sizes a child from percentages of the parent. With an exact
 * 400 by 200 measure, "50%w" gives a width of 200 and "10%w" gives a height of 40, because both
 * are taken from the width (from the height it would be 20).
 */
package com.briritor.kernel.percent;

import android.view.View;
import android.view.View.MeasureSpec;

import com.briritor.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PercentRelativeLayoutTest {

    @Test
    public void childIsSizedFromItsPercentOfTheParent() {
        PercentRelativeLayout layout = new PercentRelativeLayout(RuntimeEnvironment.getApplication());
        View child = new View(layout.getContext());
        // Both base sizes are 0dp, so any size the child ends up with can only come from the
        // percent attributes.
        layout.addView(child, layout.generateLayoutParams(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_width, "0dp")
                .addAttribute(android.R.attr.layout_height, "0dp")
                .addAttribute(R.attr.layout_widthPercent, "50%w")
                .addAttribute(R.attr.layout_heightPercent, "10%w")
                .build()));
        // EXACTLY fixes the parent at 400 by 200 whatever the child asks for.
        layout.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY));
        assertEquals(200, child.getMeasuredWidth());
        assertEquals(40, child.getMeasuredHeight());
        // The child's own layout params keep width 0 after measure, so only its measured size
        // carries the percent result.
        assertEquals(0, child.getLayoutParams().width);
    }
}
