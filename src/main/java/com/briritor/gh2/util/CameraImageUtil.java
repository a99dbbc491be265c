/*
 * Picks camera picture sizes and processes captured images. Both size pickers sort the list
 * widest-first with the shared SizeComparator and take the first exact 16:9 entry that passes
 * their filter. The other helpers rotate a bitmap, encode it as JPEG, ask the media scanner to
 * index a saved file, and multiply the two numbers of a "WxH" string. One instance, reached
 * through getInstance, holds no state besides the comparator.
 */
package com.briritor.gh2.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraImageUtil {
    private SizeComparator sizeComparator= new SizeComparator();
    /**
     * Created on the first getInstance call and returned on every later one.
     */
    private static CameraImageUtil instance =null;
    private CameraImageUtil(){
    }
    public static CameraImageUtil getInstance() {
    if (instance == null) {
        instance = new CameraImageUtil();
        return instance;
    } else {
        return instance;
    }
    }


    /**
     * Returns the widest exact 16:9 size whose width is at most targetWidth, or the widest size
     * when none matches. This sorts the caller's list in place.
     */
    public   Camera.Size getPictureSizeWithinWidth(List<Camera.Size> sizes, int targetWidth){
        // Sorting widest-first makes the loop's first hit the widest qualifying size. Example:
        // 4000x3000, 3840x2160 and 1920x1080 with targetWidth 2000 give index 2, which is
        // 1920x1080.
        Collections.sort(sizes, sizeComparator);
        int index = 0;
        for (Camera.Size size : sizes) {
            if (size.width <= targetWidth && isAspectRatioMatch(size,  16.0f / 9.0f)) {
                Log.i("CameraPicturesizeUtil", "最终设置图片尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            index++;
        }
        // When nothing matches, index equals the list size and the widest entry, index 0, is
        // returned. An empty list makes get(0) throw IndexOutOfBoundsException.
        return sizes.get(index < sizes.size() ? index : 0);
    }
    public   Camera.Size getPictureSize(List<Camera.Size> sizes){
        // Same walk without a width limit, so the widest 16:9 size wins, else the widest size of
        // any ratio.
        Collections.sort(sizes, sizeComparator);
        int index = 0;
        for (Camera.Size size : sizes) {
            if (isAspectRatioMatch(size, 16.0f / 9.0f)) {
                Log.i("CameraPicturesizeUtil", "最终设置图片尺寸:w = " + size.width + "h = " + size.height);
                break;
            }
            index++;
        }
        return sizes.get(index < sizes.size() ? index : 0);
    }
    public   boolean isAspectRatioMatch(Camera.Size size,float target) {
        float ratio = (float) size.width / (float) size.height;
        //宽高比与目标值完全相等才满足要求
        if (Math.abs(ratio - target) <= 0) {
            return true;
        } else {
            return false;
        }
    }
    public   class SizeComparator implements Comparator {
        @Override
        public int compare(Object o, Object t1) {
            return SizeComparator.this.compareByWidth((Camera.Size) o, (Camera.Size) t1);
        }

        public int compareByWidth(Camera.Size size1,Camera.Size size2){
            // Negative when size1 is wider, so sorting puts wider sizes first.
            return (size1.width==size2.width)?0:((size1.width>size2.width)?-1:1);
        }
    }
    public  Bitmap rotateBitmap(int angle, Bitmap bitmap) {
        Matrix matrix= new Matrix();
        matrix.postRotate(angle);
        System.out.println("angle2="+angle);
        // Filtering smooths the rotated pixels. The new bitmap's bounds fit the rotation, so 90
        // degrees swaps width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    /**
     * 压缩至jpeg图片
     * @param bm 源bitmap
     * @return byte[] jpeg数据
     */
    public byte[] compressToJpeg(Bitmap bm){
        ByteArrayOutputStream compressData = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, compressData);
        return compressData.toByteArray();
    }

    /**
     * 通知相册更新
     * @param imagePath 图片路径
     */
    public void notifyMediaScanner(String imagePath, Context context){
        // A null path does nothing.
        if (imagePath != null) {
            File saveFile = new File(imagePath);
            Uri savedImageURI = Uri.fromFile(saveFile);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedImageURI));
        }
    }
    public   int getPanoramaShotCount(String pixelSize){
        // Expects digits around a lowercase x: "3x2" returns 6. Without an x, sizes[1] throws
        // ArrayIndexOutOfBoundsException.
        String[] sizes = pixelSize.split("x");
        int width = Integer.parseInt(sizes[0]);
        int height = Integer.parseInt(sizes[1]);
        return width*height;
    }
}
