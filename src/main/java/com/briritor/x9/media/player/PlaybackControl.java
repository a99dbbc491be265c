/*
 * Player operations that MediaController calls; it treats positions, durations and seek targets as
 * milliseconds.
 */
package com.briritor.x9.media.player;

/**
 * 播放器控制器接口。
 */
public interface PlaybackControl {
    /**
     * 跳转到指定位置。
     *
     * @param progress 指定位置
     */
    void seekTo(int progress);

    boolean isPlaying();

    long getCurrentPosition();

    long getDuration();

    void start();

    void pause();

    void stop();
}
