/*
 * Adds an IR battle overlay to the given root: a full-screen flash view, an HP bar at the bottom
 * centre and fire buttons on the left and right, all hidden until onReviveResult(true). Each tick
 * removes HIT points, flashes for 150 ms and tells the LifecycleCallback; at zero it reports the
 * kill and posts a revive that restores full HP after REVIVE_DELAY. Presses from the buttons come
 * back through onPressChanged and reach the game only while enabled with HP left.
 */
package com.briritor.x9.view;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.briritor.x9.R;
import com.briritor.x9.callback.ActionCallback;
import com.briritor.x9.callback.BoolCallback;
import com.briritor.x9.callback.LifecycleCallback;

/**
 * IR battle overlay on the flight screen: an HP bar, a fire button on each side and a red flash.
 * Each hit takes a quarter of the HP; at zero the drone is out until it revives 10 s later.
 */
public class HitEffectController implements BoolCallback {
    /**
     * Four hits empty the bar: 40, 30, 20, 10, 0.
     */
    private static final int MAX_HP = 40;
    private static final int HIT = 10;
    private static final int REVIVE_DELAY = 10000;
    private final LifecycleCallback game;
    private final HpView hpView;
    private final BulletsView leftFire;
    private final BulletsView rightFire;
    private final View flashView;
    /**
     * Built on the constructing thread, so the flash and revive runnables run on that thread's
     * looper.
     */
    private final Handler handler = new Handler();
    private boolean enabled;
    private int hp = MAX_HP;

    private final Runnable hideFlash = new Runnable() {
        @Override
        public void run() {
            flashView.setVisibility(View.GONE);
        }
    };

    private final Runnable revive = new Runnable() {
        @Override
        public void run() {
            hp = MAX_HP;
            hpView.setMaxValue(MAX_HP);
            game.onRevived();
        }
    };

    public HitEffectController(Context context, View original, LifecycleCallback game, ActionCallback gameController) {
        this.game = game;
        // Must be a ViewGroup; the RelativeLayout rules below take effect only if it is a
        // RelativeLayout.
        ViewGroup root = (ViewGroup) original;
        flashView = new View(context);
        flashView.setBackgroundColor(context.getResources().getColor(R.color.grivatysensorff4c31_50));
        // Added before the bar and buttons, so they are drawn above the flash.
        root.addView(flashView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hpView = new HpView(context);
        hpView.setMaxValue(MAX_HP);
        RelativeLayout.LayoutParams hpParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        hpParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        hpParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        root.addView(hpView, hpParams);
        leftFire = addFireButton(context, root, 0, RelativeLayout.ALIGN_PARENT_LEFT);
        rightFire = addFireButton(context, root, 1, RelativeLayout.ALIGN_PARENT_RIGHT);
        setVisible(false);
    }

    private BulletsView addFireButton(Context context, ViewGroup root, int side, int rule) {
        BulletsView button = new BulletsView(context);
        // Side 0 is left and 1 right; the controller is the button's BoolCallback, so its presses
        // arrive in onPressChanged.
        button.setSide(side, this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(rule);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        root.addView(button, params);
        return button;
    }

    private void setVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        hpView.setVisibility(visibility);
        leftFire.setVisibility(visibility);
        rightFire.setVisibility(visibility);
        flashView.setVisibility(View.GONE);
    }

    /**
     * Shoot mode on shows the overlay at full HP; off hides it and forgets a pending revive.
     */
    public void onReviveResult(boolean enabled) {
        this.enabled = enabled;
        handler.removeCallbacks(revive);
        hp = MAX_HP;
        hpView.setMaxValue(MAX_HP);
        setVisible(enabled);
    }

    public void flashMirror() {
        flashView.setVisibility(View.VISIBLE);
        // Removing first restarts the 150 ms window, so quick hits keep the flash up until 150 ms
        // after the last one.
        handler.removeCallbacks(hideFlash);
        handler.postDelayed(hideFlash, 150);
    }

    public boolean hasHp() {
        return hp > 0;
    }

    public void tick() {
        // Clamped so HP never goes below zero.
        hp = Math.max(0, hp - HIT);
        hpView.setProgress(hp);
        flashMirror();
        game.onHit();
        if (hp == 0) {
            game.onKilled();
            // Posted after onKilled; onReviveResult removes it if shoot mode changes meanwhile.
            handler.postDelayed(revive, REVIVE_DELAY);
        }
    }

    @Override
    public void onPressChanged(boolean pressed) {
        // Only presses fire, not releases.
        if (pressed && enabled && hasHp()) {
            game.onFire();
        }
    }
}
