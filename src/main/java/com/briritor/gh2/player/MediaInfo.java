/*
 * A serializable holder for one media item's file path, thumbnail path and title, so Java
 * serialization can write and restore all three together.
 */
package com.briritor.gh2.player;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    private String filePath;
    private String thumbnailPath;
    private String title;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
