/*
 * Plain holder that MediaDownloadInfoHelper maps to one row of the download table, keyed by url.
 */
package com.briritor.kernel.store.sqlite.entity;

/**
 * Resume point of a download: the bytes already written for a URL.
 */
public class MediaDownloadInfo {
    /**
     * The table's primary key, so saving another info with the same url replaces the stored row.
     */
    private String url;
    /**
     * The positions and sizes are longs, so offsets past Integer.MAX_VALUE fit.
     */
    private long startPos;
    private long endPos;
    private long compeleteZize;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getStartPos() {
        return startPos;
    }

    public void setStartPos(long startPos) {
        this.startPos = startPos;
    }

    public long getEndPos() {
        return endPos;
    }

    public void setEndPos(long endPos) {
        this.endPos = endPos;
    }

    public long getCompeleteZize() {
        return compeleteZize;
    }

    public void setCompeleteZize(long compeleteZize) {
        this.compeleteZize = compeleteZize;
    }
}
