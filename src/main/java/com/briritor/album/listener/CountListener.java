package com.briritor.album.listener;

/**
 * Receives how many downloads were started and how many of them completed.
 */
public interface CountListener {
    void onCount(int downloadCount, int completeCount);
}
