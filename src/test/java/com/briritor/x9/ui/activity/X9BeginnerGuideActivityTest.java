/*
 * Follows the first-start path from the host launcher into the x9 beginner guide and checks how
 * the guide ends. A tap on the first product card yields an intent, which open turns into a live
 * activity; going to the last page and pressing complete has to start X9MainActivity and finish
 * the guide. A second tap must then lead straight to the main screen. Finally the guide, started
 * alone with the guide preference set, must close on skip without starting anything.
 */
package com.briritor.x9.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.briritor.app.ui.main.HostMainActivity;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.x9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** X1: the x9 card opens the guide on the first start, its last page opens the main screen, later starts skip it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w731dp-h411dp-land-xhdpi")
public class X9BeginnerGuideActivityTest {

    @Test
    public void guideOnFirstStartThenMainScreen() {
        HostMainActivity host = Robolectric.buildActivity(HostMainActivity.class).setup().get();
        // The card's first intent must name the guide class, or the cast fails.
        X9BeginnerGuideActivity guide = (X9BeginnerGuideActivity) open(tapX9Card(host));
        ViewPager pager = (ViewPager) guide.findViewById(R.id.view_pager);
        // The guide has eight pages, so index 7 is the last one.
        assertEquals(8, pager.getAdapter().getCount());
        // Jumps without the scroll animation, then idles the looper so the page change settles
        // before the complete button is pressed.
        pager.setCurrentItem(7, false);
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btn_complete).performClick();
        // Complete must start the main screen and finish the guide.
        assertEquals(X9MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // Once the guide has been completed, the same card goes straight to the main screen.
        assertEquals(X9MainActivity.class.getName(), tapX9Card(host).getComponent().getClassName());

        // Opened again from the settings: skipping closes it without a second main screen.
        PreferenceStore.getDefault().put(KernelConstants.beginnerGuideKey, true);
        // Started with no intent, as it would be when opened from the settings rather than from
        // the card.
        X9BeginnerGuideActivity fromSettings = Robolectric.buildActivity(X9BeginnerGuideActivity.class).setup().get();
        fromSettings.findViewById(R.id.tv_newhand_skip).performClick();
        // Skip from this path must start no activity at all.
        assertNull(shadowOf(fromSettings).getNextStartedActivity());
        assertTrue(fromSettings.isFinishing());
    }

    /**
     * Clicks the first card in the host pager and returns the intent the host tried to start, or
     * null if it started none.
     */
    private static Intent tapX9Card(HostMainActivity host) {
        ((ViewPager) host.findViewById(com.briritor.app.R.id.host_product_pager)).getChildAt(0).performClick();
        return shadowOf(host).getNextStartedActivity();
    }

    /**
     * Builds and sets up whatever activity class the intent names, passing the intent along; an
     * unknown class name fails the test.
     */
    private static Activity open(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
