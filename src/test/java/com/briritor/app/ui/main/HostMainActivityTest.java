/*
 * Builds the host launcher screen and checks its two product pages, an indicator with one button
 * per page whose selection follows the current page, and that tapping the first page's card starts
 * X9BeginnerGuideActivity.
 */
package com.briritor.app.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.briritor.app.R;
import com.briritor.x9.ui.activity.X9BeginnerGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostMainActivityTest {

    @Test
    public void launcherShowsBothCardsAndOpensTheTappedProductRoute() {
        HostMainActivity activity = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.host_product_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // The indicator's buttons sit in its first child, not in the indicator itself.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.host_product_indicator)).getChildAt(0);
        assertEquals(2, buttons.getChildCount());
        assertTrue(buttons.getChildAt(0).isSelected());
        // setCurrentItem moves the selection to the second button at once, with no looper idle
        // between.
        pager.setCurrentItem(1);
        assertFalse(buttons.getChildAt(0).isSelected());
        assertTrue(buttons.getChildAt(1).isSelected());

        pager.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(X9BeginnerGuideActivity.class.getName(), started.getComponent().getClassName());
    }
}
