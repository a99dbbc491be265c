package com.briritor.x9.media;

import java.io.Serializable;

/**
 * 多媒体信息类。
 */
public class MediaInfo implements Serializable
{
    private String title;

    private String path;

    /**
     * Duration is held as text, not as a number.
     */
    private String duration;

    public String getTitle()
    {
        return path;
    }

    public void setTitle(String title)
    {
        this.path = title;
    }

    public String getPath()
    {
        return title;
    }

    public void setPath(String path)
    {
        this.title = path;
    }

    public String getDuration()
    {
        return duration;
    }

    public void setDuration(String duration)
    {
        this.duration = duration;
    }

}
