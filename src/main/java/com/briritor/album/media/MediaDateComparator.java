/*
 * Builds a comparator that orders MediaModel items newest first by creation date.
 */
package com.briritor.album.media;

import com.briritor.album.entity.MediaModel;

import java.util.Comparator;

/**
 * 按创建时间倒序排列媒体
 */
public class MediaDateComparator {

    public static Comparator newDateComparator(){
        return new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return  compareDates(((MediaModel)o1),((MediaModel)o2));
            }

            public int compareDates(MediaModel lhs, MediaModel rhs){
                Long r = lhs.getCreateDate();
                // Arguments are swapped to reverse the order: lhs 100 and rhs 200 give a positive
                // result, so the newer rhs sorts first.
                return Long.valueOf(rhs.getCreateDate()).compareTo(r);
            }
        };
    }
}
