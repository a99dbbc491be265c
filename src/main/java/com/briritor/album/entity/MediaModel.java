/*
 * Holds one album entry: a photo or video's local and remote paths, sizes, date and record type;
 * flags and counters for the original-file and thumbnail downloads; and flags marking rows that
 * are headers or day categories rather than media. stopTask raises the stop flag and cancels the
 * attached Future without interrupting it. equals and hashCode both key on fileUrl, so lists find
 * an entry by its URL, while entries without a URL match only themselves.
 */
package com.briritor.album.entity;

import java.io.Serializable;
import java.util.concurrent.Future;

/**
 * One album row: a photo or video (on the phone or on the camera) with its download state, or a
 * header / date category row. Two media are equal when they have the same file URL.
 */
public class MediaModel implements Serializable, Cloneable {

    /**
     * This is how a video was recorded. MediaCollection picks the value from marker text in the
     * file name.
     */
    public enum recordType {
        normal_record, delay_record, dynamic_delay_record
    }

    private String name, fileUrl, thumFileUrl, fileLocalPath, localFileDir, localThumFileDir, thumName,
            thumLocalFilePath, downloadName, formatDate, videoDuration;
    /**
     * As MediaCollection fills it, createDate is the file's last-modified time in milliseconds.
     */
    private long fileSize, thumSize, total, thumTotal, createDate;
    private int itemPosition, progress;
    /**
     * Separate flags track the original file's download and the thumbnail's download. category and
     * headView mark rows that are not media.
     */
    private boolean video, select, category, headView, downloading, downloadFinish, downloadFail, stop,
            downLoadOriginalFile, downLoadThum, thumDownloading, thumDownloadFinish, thumStop, loadThulm;
    /**
     * The default is normal_record, so photos and unmarked videos read as normal recordings.
     */
    private recordType videoType = recordType.normal_record;
    /**
     * Because it is transient, it is not serialized. A deserialized copy has a null Future, and
     * stopTask on that copy only sets the flag.
     */
    private transient Future taskFutrue;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getFileUrl() { return fileUrl; }
    public void setFileUrl(String fileUrl) { this.fileUrl = fileUrl; }
    public String getThumFileUrl() { return thumFileUrl; }
    public void setThumFileUrl(String thumFileUrl) { this.thumFileUrl = thumFileUrl; }
    public String getFileLocalPath() { return fileLocalPath; }
    public void setFileLocalPath(String fileLocalPath) { this.fileLocalPath = fileLocalPath; }
    public String getLocalFileDir() { return localFileDir; }
    public void setLocalFileDir(String localFileDir) { this.localFileDir = localFileDir; }
    public String getLocalThumFileDir() { return localThumFileDir; }
    public void setLocalThumFileDir(String localThumFileDir) { this.localThumFileDir = localThumFileDir; }
    public String getThumName() { return thumName; }
    public void setThumName(String thumName) { this.thumName = thumName; }
    public String getThumLocalFilePath() { return thumLocalFilePath; }
    public void setThumLocalFilePath(String thumLocalFilePath) { this.thumLocalFilePath = thumLocalFilePath; }
    public String getDownloadName() { return downloadName; }
    public void setDownloadName(String downloadName) { this.downloadName = downloadName; }
    public String getFormatDate() { return formatDate; }
    public void setFormatDate(String formatDate) { this.formatDate = formatDate; }
    public String getVideoDuration() { return videoDuration; }
    public void setVideoDuration(String videoDuration) { this.videoDuration = videoDuration; }
    public long getFileSize() { return fileSize; }
    public void setFileSize(long fileSize) { this.fileSize = fileSize; }
    public long getThumSize() { return thumSize; }
    public void setThumSize(long thumSize) { this.thumSize = thumSize; }
    public long getTotal() { return total; }
    public void setTotal(long total) { this.total = total; }
    public long getThumTotal() { return thumTotal; }
    public void setThumTotal(long thumTotal) { this.thumTotal = thumTotal; }
    public long getCreateDate() { return createDate; }
    public void setCreateDate(long createDate) { this.createDate = createDate; }
    public int getItemPosition() { return itemPosition; }
    public void setItemPosition(int itemPosition) { this.itemPosition = itemPosition; }
    public int getProgress() { return progress; }
    public void setProgress(int progress) { this.progress = progress; }
    public boolean isVideo() { return video; }
    public void setVideo(boolean video) { this.video = video; }
    public boolean isSelect() { return select; }
    public void setSelect(boolean select) { this.select = select; }
    public boolean isCategory() { return category; }
    public void setCategory(boolean category) { this.category = category; }
    public boolean isHeadView() { return headView; }
    public void setHeadView(boolean headView) { this.headView = headView; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public boolean isDownloadFinish() { return downloadFinish; }
    public void setDownloadFinish(boolean downloadFinish) { this.downloadFinish = downloadFinish; }
    public boolean isDownloadFail() { return downloadFail; }
    public void setDownloadFail(boolean downloadFail) { this.downloadFail = downloadFail; }
    public boolean isStop() { return stop; }
    public void setStop(boolean stop) { this.stop = stop; }
    public boolean isDownLoadOriginalFile() { return downLoadOriginalFile; }
    public void setDownLoadOriginalFile(boolean downLoadOriginalFile) { this.downLoadOriginalFile = downLoadOriginalFile; }
    public boolean isDownLoadThum() { return downLoadThum; }
    public void setDownLoadThum(boolean downLoadThum) { this.downLoadThum = downLoadThum; }
    public void setThumDownloading(boolean thumDownloading) { this.thumDownloading = thumDownloading; }
    public boolean isThumDownloadFinish() { return thumDownloadFinish; }
    public void setThumDownloadFinish(boolean thumDownloadFinish) { this.thumDownloadFinish = thumDownloadFinish; }
    public boolean isThumStop() { return thumStop; }
    public void setThumStop(boolean thumStop) { this.thumStop = thumStop; }
    public boolean isLoadThulm() { return loadThulm; }
    public void setLoadThulm(boolean loadThulm) { this.loadThulm = loadThulm; }
    public recordType getVideoType() { return videoType; }
    public void setVideoType(recordType videoType) { this.videoType = videoType; }

    public void setTaskFutrue(Future taskFutrue) {
        this.taskFutrue = taskFutrue;
    }

    /**
     * Stops the running download: the task sees the flag after its current chunk.
     */
    public void stopTask() {
        stop = true;
        if (taskFutrue != null) {
            // With false, a task that is already running is not interrupted; a task that has not
            // started yet never runs.
            taskFutrue.cancel(false);
        }
    }

    @Override
    public MediaModel clone() {
        try {
            // Object.clone copies field by field, so the clone shares this entry's Future and
            // string references.
            return (MediaModel) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached, because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // When this side's fileUrl is null, the entry equals only itself, which matches the
        // identity fallback in hashCode.
        return o instanceof MediaModel && fileUrl != null && fileUrl.equals(((MediaModel) o).fileUrl);
    }

    @Override
    public int hashCode() {
        // This must stay in step with equals. Equal URLs give equal hashes, and entries without a
        // URL fall back to identity.
        return fileUrl != null ? fileUrl.hashCode() : System.identityHashCode(this);
    }
}
