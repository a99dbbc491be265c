/*
 * Holds the state of one plain file download: the source URL, the target folder and name, the
 * bytes written so far, and the flags the download task sets as it runs.
 */
package com.briritor.album.download.entity;

public class DownloadInfo {

    private String url;
    private String name;
    private String localDir;
    private int completeSize;
    private int fileSize;
    private boolean downloadFinish;
    private boolean downloading;

    /**
     * The task checks this after writing each block and ends early when it is true.
     */
    private boolean stop = false;

    public DownloadInfo() {
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getLocalDir() {
        return this.localDir;
    }

    public void setLocalDir(String localDir) {
        this.localDir = localDir;
    }

    public void setDownloadFinish(boolean downloadFinish) {
        this.downloadFinish = downloadFinish;
    }

    public boolean isDownloadFinish() {
        return this.downloadFinish;
    }

    /**
     * Name of the temporary file used while downloading. It is the decimal hash of the URL, so the
     * same URL always maps to the same name; a null URL throws a NullPointerException here.
     */
    public String getDownloadName() {
        return String.valueOf(url.hashCode());
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getFileSize() {
        return this.fileSize;
    }

    public int getCompleteSize() {
        return this.completeSize;
    }

    public void setCompleteSize(int completeSize) {
        this.completeSize = completeSize;
    }

    public boolean isStop() {
        return this.stop;
    }
}
