/*
 * Serializable holder for one media item's title, path and duration. Each is a String with a plain
 * getter and setter, and duration is kept as text rather than a number.
 */
package com.briritor.x9.media;

import java.io.Serializable;

/**
 * 多媒体信息类。
 */
public class MediaInfo implements Serializable
{
    private String title;

    private String path;

    private String duration;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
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
