/*
 * Wraps a native tracking library. The Init methods pass a start region x, y, w, h on a byte
 * buffer or an ARGB bitmap, and the Update methods pass later frames and return the native result
 * array. The static block loads the library, and the transform helpers mirror coordinates
 * horizontally for mirrored input.
 */
package com.briritor.gh2.tracker;

import android.graphics.Bitmap;

public final class fmTk {
    private final static String TAG = "FM-JAVA";
    static
    {
            // Loaded once when the class is initialised, before any native method can run.
            System.loadLibrary("fmtracker");
    }
    public int tracker_Init(byte[] yuvData,int src_w,int src_h,int x,int y,int w,int h)
    {
        return fmStart(src_w,src_h,yuvData,x,y,w,h);
    }
    public int tracker_Init_ARGB(Bitmap argbBitmap,int x,int y,int w,int h)
    {
        return fmStartARGB(argbBitmap,x,y,w,h);
    }
    public int[] tracker_Update(byte[] srcBuf,int src_w,int src_h) {
        return fmUpdate(src_w,src_h,srcBuf);
    }
    public int[] tracker_Update_ARGB(Bitmap bmp) {
        return fmUpdateARGB(bmp);
    }
    /**
     * Status values are single bits, so codes can be combined and tested with &; TRACKER_MAX_ANGLE
     * sets bits 12 and 13 together, the same bits as TRACKER_NEED_RESET | TRACKER_BUSY.
     */
    public int TRACKER_NO_ERROR = 1;
    public int TRACKER_INVALID_ARGUMET = 1<<1;
    public int TARGET_TOO_BIG = 1<<2;
    public int TARGET_TOO_SMALL = 1<<3;
    public int TARGET_NOT_OBVIOUS = 1<<4;
    public int IMAGE_TOO_DARK = 1<<5;
    public int IMAGE_TOO_LIGHT = 1<<6;
    public int LOW_CONFIDENCE = 1<<7;
    public int TARGET_MISSED = 1<<8;
    public int OBJ_RECOVERY = 1<<9;
    public int TRACK_FAILED = 1<<10;
    public int TRACKER_TERMINATED = 1<<11;
    public int TRACKER_NEED_RESET = 1<<12;
    public int TRACKER_BUSY = (1<<13);
    public int TRACKER_MAX_ANGLE = (1<<12 | 1<<13);

    public native int fmStop();
    public native int fmCfg(int algo_type,int search_range,int img_op,char key,float update_factor);
    private static native int[] fmUpdate(int src_w,int src_h,byte[] srcBuffer);
    private static native int[] fmUpdateARGB(Bitmap bmp);
    private static native int fmStart(int src_w,int src_h,byte[] srcBuffer,int x,int y,int w,int h);
    private static native int fmStartARGB(Bitmap bmp,int x,int y,int w,int h);
    //转换输入框
    public int transInputRect( boolean mirror,int initX,int initY,int w,int h ,int width,int height) {
        // Mirrors only x, so the box's right edge becomes its left: width 640, initX 100 and w 50
        // give 640 - 100 - 50 = 490.
        int x = mirror ? (width - initX - w) : initX;
        return x;
    }
    public int[] transTrackResult( boolean mirror,int[] res ,int width,int height)
    {
        // Changes the array in place and returns it. res[0] is reflected using res[2] as the box
        // width, as in transInputRect, and res[5] changes sign, so res needs at least six
        // elements. Without mirror the array comes back untouched.
        if (mirror)  {
            res[0] = (width - res[0] - res[2]);
            res[4] = (res[4]);
            res[5] = -(res[5]);
        }
        return res;
    }
}
