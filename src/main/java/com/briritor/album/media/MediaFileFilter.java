/*
 * Checks a path's suffix against a fixed set of video extensions through a lazily created
 * singleton. Image extensions are loaded too, but they never make the result true.
 */
package com.briritor.album.media;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 判断文件是否为指定的视频文件后缀（图片后缀不计入）
 */
public class MediaFileFilter {

    private static volatile MediaFileFilter instance;

    String[] videoExtensions = new String[]{".MP4",".mp4",".3gp",".3GP"};

    String[] imageExtensions = new String[]{".jpg",".JPG",".png","PNG"};


    private List<String> videoList = new ArrayList<>();

    private List<String> imageList = new ArrayList<>();

    private MediaFileFilter(){
        videoList.addAll(Arrays.asList(videoExtensions));
        imageList.addAll(Arrays.asList(imageExtensions));
    }

    public static MediaFileFilter getInstance() {
        if (instance==null){
            // Double-checked locking with the volatile field builds only one instance, even under
            // concurrent first calls.
            synchronized (MediaFileFilter.class){
                if (instance==null)
                    instance=new MediaFileFilter();
            }
        }
        return instance;
    }

    /**
     * 是否为指定视频文件
     */
    public boolean isSupportedFile(String path){
        boolean supported = false;
        if(path.contains(".")){
            // The suffix includes the dot and is matched case-sensitively, so "a.Mp4" gives false.
            // The path must be non-null.
            String suffix = path.substring(path.lastIndexOf("."),path.length());
            if(videoList.contains(suffix))
                supported = true;
            else if(imageList.contains(suffix)) {
            }
        }
        return supported;
    }
}
