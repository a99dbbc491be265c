package com.briritor.stubs.gimbal;

import android.graphics.Bitmap;

import com.briritor.gh2.tracker.fmTk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native tracker library that fmTk loads (it can't be had): Robolectric runs
 * these in place of fmTk's native methods (robolectric.properties instruments the tracker package
 * and names this shadow). Start takes the chosen rectangle's luminance as a template; each update
 * looks for it within twice its size of its last place (the whole frame once lost) and returns
 * {x, y, w, h, dx, dy, confidence, status bits, gimbal status}: dx, dy the target centre's offset
 * from the frame centre, gimbal status 1 while the target is held, 0 when it is lost.
 */
@Implements(fmTk.class)
public class TrackerStandIn {
    private static final int NO_ERROR = 1, TOO_BIG = 1 << 2, TOO_SMALL = 1 << 3, NOT_OBVIOUS = 1 << 4,
            TOO_DARK = 1 << 5, LOW_CONFIDENCE = 1 << 7, MISSED = 1 << 8, RECOVERY = 1 << 9, INVALID = 1 << 1;
    private static final int N = 16;
    private static int[] template;
    private static int x, y, w, h;
    private static boolean lost;

    @Implementation
    protected static int fmStartARGB(Bitmap bmp, int x, int y, int w, int h) {
        return start(luminance(bmp), bmp.getWidth(), bmp.getHeight(), x, y, w, h);
    }

    @Implementation
    protected static int fmStart(int width, int height, byte[] nv21, int x, int y, int w, int h) {
        return start(luminance(nv21, width, height), width, height, x, y, w, h);
    }

    @Implementation
    protected static int[] fmUpdateARGB(Bitmap bmp) {
        return update(luminance(bmp), bmp.getWidth(), bmp.getHeight());
    }

    @Implementation
    protected static int[] fmUpdate(int width, int height, byte[] nv21) {
        return update(luminance(nv21, width, height), width, height);
    }

    @Implementation
    protected int fmStop() {
        template = null;
        return NO_ERROR;
    }

    @Implementation
    protected int fmCfg(int algoType, int searchRange, int imgOp, char key, float updateFactor) {
        return NO_ERROR;
    }

    private static int[] luminance(Bitmap bmp) {
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        for (int i = 0; i < px.length; i++) {
            px[i] = (((px[i] >> 16) & 0xFF) * 77 + ((px[i] >> 8) & 0xFF) * 150 + (px[i] & 0xFF) * 29) >> 8;
        }
        return px;
    }

    private static int[] luminance(byte[] nv21, int width, int height) {
        int[] px = new int[width * height];
        for (int i = 0; i < px.length; i++) {
            px[i] = nv21[i] & 0xFF;
        }
        return px;
    }

    /** N x N samples of the rectangle at (left, top). */
    private static int[] sample(int[] lum, int width, int left, int top) {
        int[] s = new int[N * N];
        for (int j = 0; j < N; j++) {
            for (int i = 0; i < N; i++) {
                s[j * N + i] = lum[(top + j * (h - 1) / (N - 1)) * width + left + i * (w - 1) / (N - 1)];
            }
        }
        return s;
    }

    private static int start(int[] lum, int width, int height, int left, int top, int rw, int rh) {
        template = null;
        if (rw <= 0 || rh <= 0 || left < 0 || top < 0 || left + rw > width || top + rh > height) return INVALID;
        if (rw * rh > width * height / 2) return TOO_BIG;
        if (rw < N || rh < N) return TOO_SMALL;
        x = left;
        y = top;
        w = rw;
        h = rh;
        int[] s = sample(lum, width, x, y);
        long sum = 0, sq = 0;
        for (int v : s) {
            sum += v;
            sq += v * v;
        }
        long mean = sum / s.length;
        if (mean < 20) return TOO_DARK;
        if (sq / s.length - mean * mean < 64) return NOT_OBVIOUS;
        template = s;
        lost = false;
        return NO_ERROR;
    }

    /** Mean absolute difference between the template and the rectangle at (left, top). */
    private static int cost(int[] lum, int width, int left, int top) {
        int[] s = sample(lum, width, left, top);
        int sum = 0;
        for (int i = 0; i < s.length; i++) {
            sum += Math.abs(s[i] - template[i]);
        }
        return sum / s.length;
    }

    private static int[] update(int[] lum, int width, int height) {
        if (template == null) return new int[]{x, y, w, h, 0, 0, 0, INVALID, 0};
        int range = lost ? Math.max(width, height) : 2 * Math.max(w, h), bx = x, by = y, best = Integer.MAX_VALUE;
        for (int step = 4; step >= 1; step -= 3) {
            int cx = bx, cy = by, r = step == 4 ? range : 3;
            for (int top = Math.max(0, cy - r); top <= Math.min(height - h, cy + r); top += step) {
                for (int left = Math.max(0, cx - r); left <= Math.min(width - w, cx + r); left += step) {
                    int c = cost(lum, width, left, top);
                    if (c < best) {
                        best = c;
                        bx = left;
                        by = top;
                    }
                }
            }
        }
        int confidence = Math.max(0, 100 - best * 100 / 64);
        if (best > 40) {
            lost = true;
            return new int[]{x, y, w, h, 0, 0, confidence, MISSED | LOW_CONFIDENCE, 0};
        }
        int status = lost ? RECOVERY : best > 20 ? LOW_CONFIDENCE : NO_ERROR;
        lost = false;
        x = bx;
        y = by;
        return new int[]{x, y, w, h, x + w / 2 - width / 2, y + h / 2 - height / 2, confidence, status, 1};
    }
}
