package com.briritor.x9.presenter;

import android.view.View;

import com.briritor.x9.R;
import com.briritor.x9.callback.ViewCallback;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.state.RecordState;
import com.briritor.x9.view.X9MarqueeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class Controller for all the 5 marquees.
 */
public class MarqueeController {

    public X9MarqueeView[] marqueeViews = new X9MarqueeView[5];
    private X9MarqueeView marqueeView;
    private X9MarqueeView marqueeView1;
    private X9MarqueeView marqueeView2;
    private X9MarqueeView marqueeView3;
    private X9MarqueeView marqueeView4;
    private int[] slotInUse = new int[5];
    private int currentIndex;
    private List<FlightError> messageList = new ArrayList<>();

    /**
     * Instantiates an marquees.
     *
     * @param rootView       root view for the screen. The marquees must be children of this view
     * @param animationState AnimationState for all the marquees, can be null if you don't wish to
     *                       have animation listener.
     */
    protected MarqueeController(View rootView, ViewCallback animationState) {
        // All five views must exist under rootView, or the loop below throws on a null.
        marqueeView = (X9MarqueeView) rootView.findViewById(R.id.marquee_view);
        marqueeView1 = (X9MarqueeView) rootView.findViewById(R.id.marquee_view1);
        marqueeView2 = (X9MarqueeView) rootView.findViewById(R.id.marquee_view2);
        marqueeView3 = (X9MarqueeView) rootView.findViewById(R.id.marquee_view3);
        marqueeView4 = (X9MarqueeView) rootView.findViewById(R.id.marquee_view4);
        marqueeViews[0] = marqueeView;
        marqueeViews[1] = marqueeView1;
        marqueeViews[2] = marqueeView2;
        marqueeViews[3] = marqueeView3;
        marqueeViews[4] = marqueeView4;

        for (int i = 0; i < marqueeViews.length; i++) {
            marqueeViews[i].setScrollComplete(animationState);
            // Each view's displayMode is its own index 0..4.
            marqueeViews[i].displayMode = i;
        }
    }

    /**
     * Add message to be displayed.
     *
     * @param message Message to be added.
     */
    public void addMessage(final FlightError message) {

        showInSlot(nextFreeSlot(), message);
    }

    /**
     * Removes a specific slot from being busy, so that it will be used by the next message
     * request.
     *
     * @param slot Slot to free. It must be between 0 and 4.
     */
    public void removeSlot(final int slot) {
        freeSlot(slot);
    }

    /**
     * Shows a message in a specified |slot|.
     */
    private void showInSlot(final int slot, final FlightError message) {

        // Any marquee in STOP restarts together with the new one.
        marqueeViews[slot].showError(message);
        resumeStopped();
        marqueeViews[slot].startMarquee();
        // Moves past the slot just used so the next search starts after it.
        currentIndex++;
    }

    /**
     * Check if some marquee was in the |stop| state and resume it.
     */
    public void resumeStopped() {
        for (int i = 0; i < marqueeViews.length; i++) {
            if (marqueeViews[i].state == RecordState.STOP) {
                marqueeViews[i].startMarquee();
            }
        }
    }

    /**
     * Returns the next available free slot. It marks the returned one as in use.
     *
     * @return the next free slot, from 0 to 4.
     */
    public int nextFreeSlot() {
        // An index past the last slot wraps to 0 before the search.
        if(currentIndex >= slotInUse.length){
            currentIndex =0;
        }
        // Scans forward, wrapping to the start. If no free slot is found, the current index is
        // marked in use again and returned, so its message is replaced.
        for (int n = 0; n < slotInUse.length; n++) {
            int i = (currentIndex + n) % slotInUse.length;
            if (slotInUse[i] == 0) {
                currentIndex = i;
                break;
            }
        }
        slotInUse[currentIndex] = 1;
        return currentIndex;
    }

    /**
     * Mark the selected |slot| as not used.
     *
     * @param slot Slot to free, from 0 to 4.
     */
    private void freeSlot(final int slot) {
        slotInUse[slot] = 0;
    }

    /**
     * Resets all the marquees.
     */
    public void pauseAll() {
        for (int i = 0; i < marqueeViews.length; i++) {
            marqueeViews[i].resetMarquee();
        }
    }

    /**
     * Stops the marquees that are running.
     */
    public void startAll() {
        for (int i = 0; i < marqueeViews.length; i++) {
            if (marqueeViews[i].state == RecordState.START)
                marqueeViews[i].stopMarquee();
        }
    }

    /**
     * Returns the last added error message, including the message being displayed.
     *
     * @return name of last error message
     */
    public String lastErrorMessage() {
        // find most recently used slot
        int lastShownSlot = (currentIndex == 0 ? slotInUse.length - 1 : currentIndex - 1);
        return marqueeViews[lastShownSlot].getErrorMsg();
    }
}
