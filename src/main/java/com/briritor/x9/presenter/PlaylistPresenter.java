/*
 * Queues FlightError items for a marquee display and shows them one at a time, announcing some of
 * them by voice. updatePlaylist stores a new list. rebuildPlaylist orders it against caches of
 * messages already shown. tryPlayNext and playNext then pass the element at index to the
 * MarqueeController. The controller's onTick posts message 0, which tries the next item and then
 * clears playing. setEnabled posts message 1. The playing and paused flags gate every attempt to
 * play. cachedItems and cachedByName are keyed by error message text.
 */
package com.briritor.x9.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.briritor.kernel.connection.ConnectionWatcher;
import com.briritor.x9.callback.ViewCallback;
import com.briritor.x9.sdkkernel.error.FlightError;
import com.briritor.x9.view.X9MarqueeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class PlaylistPresenter implements ViewCallback {

    private MarqueeController controller;
    private Context context;
    public int index;

    /**
     * 异常列表
     */
    LinkedBlockingDeque<Object> pendingMessages = new LinkedBlockingDeque<>();
    /**
     * 播放状态
     */
    private boolean playing = false;
    /**
     * 暂停状态
     */
    private boolean paused = false;
    /**
     * 已存在的播放单元
     */
    private HashMap<String, FlightError> cachedItems = new HashMap<>();
    /**
     * 等待播放的播放单元队列
     */
    private List<FlightError> playlist = new ArrayList<>();

    /**
     * 播放单元
     */
    private List<FlightError> incomingItems = new ArrayList<>();

    /**
     * 待显示的语音对象
     */
    private HashMap<String, FlightError> cachedByName = new HashMap<>();

    /**
     * 标记个更新状态
     */
    private boolean updating;

    /**
     * Message 0 comes from onTick and message 1 from setEnabled. Both are handled on the thread
     * whose looper was current when this presenter was created.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    handleTick();
                    break;
                case 1:
                    tryPlayNext();
                    break;
            }
        }
    };


    public PlaylistPresenter(View view) {
        this.context = view.getContext();
        controller = new MarqueeController(view, this);
    }

    /**
     * Ignored while an update is running or an item is playing or paused, so a new list only takes
     * effect between items. A null or empty list clears the incoming items and the voice cache and
     * resets index. rebuildPlaylist then leaves the playlist empty.
     */
    public void updatePlaylist(List<FlightError> playlist, long time) {

        if (updating) {
            return;
        }
        updating = true;

        if (isPaused() || isPlaying()) {

            updating = false;
            return;
        }

        if (playlist == null || playlist.size() == 0) {
            incomingItems.clear();
            cachedByName.clear();
            index = 0;
        } else {
            replaceItems(playlist);
        }

        rebuildPlaylist();
        tryPlayNext();
        updating = false;
    }

    public void reset() {

        if (controller != null) {
            controller.pauseAll();
        }

        cachedItems.clear();
        cachedByName.clear();
        incomingItems.clear();

        playlist.clear();
        playing = false;
        paused = false;

        updating = false;
    }

    public void setEnabled(boolean enabled) {
        setPaused(!enabled);
        handler.sendEmptyMessage(1);
    }

    public synchronized boolean isPlaying() {
        return this.playing;
    }

    public synchronized void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }


    /**
     * 更新异常列表
     */
    private void replaceItems(List<FlightError> items) {
        incomingItems.clear();
        incomingItems.addAll(items);
    }

    /**
     * Example: the incoming list is [A, B, C] and only A is in cachedItems. The playlist becomes
     * [B, C]. If all three were cached, the playlist would be empty, so the cache is dropped and
     * all three play again. After that, the first item with message id 10 is swapped to the front:
     * [A, B(10), C] becomes [B, A, C]. If no item has id 10, swap stays false and nothing moves.
     */
    private void rebuildPlaylist() {
        playlist.clear();
        index = 0;

        mergeCaches();
        if (playlist.size() == 0) {
            cachedItems.clear();
            playlist.addAll(incomingItems);
        }

        // move the first element with message id 10 to the front
        int indexToSwap = 0;
        boolean swap = false;
        for (FlightError error : playlist) {
            if (error.getMsgId() == 10) {
                swap = true;
                break;
            }
            indexToSwap++;
        }

        if (swap && playlist.size() > 1) {
            // swap first item
            FlightError item = playlist.get(0);
            playlist.set(0, playlist.get(indexToSwap));
            playlist.set(indexToSwap, item);
        }

    }

    /**
     * Builds fresh caches that keep only the entries whose message still appears in incomingItems.
     * A message that drops out of the list is forgotten and plays again if it returns. Incoming
     * items not yet shown are appended to playlist in arrival order.
     */
    private void mergeCaches() {
        HashMap<String, FlightError> caches = new HashMap<>();
        HashMap<String, FlightError> cachesByName = new HashMap<>();

        for (FlightError item : incomingItems) {
            FlightError cachedItem = cachedItems.get(item.getErrorMsg());
            if (cachedItem != null) {
                caches.put(cachedItem.getErrorMsg(), cachedItem);
            } else {
                playlist.add(item);
            }

            FlightError nameItem = cachedByName.get(item.getErrorMsg());
            if (nameItem != null) {
                cachesByName.put(nameItem.getErrorMsg(), nameItem);
            }
        }

        cachedItems.clear();
        cachedItems = caches;

        cachedByName.clear();
        cachedByName = cachesByName;
    }

    /**
     * Relies on index < playlist.size(), which tryPlayNext checks. When the element's message
     * matches the controller's last message, the stopped marquee is resumed and index advances
     * without setting playing. Otherwise the item is shown and recorded in cachedItems.
     */
    private void playNext() {
        if (playlist.size() == 0) {
            setPlaying(false);
            index = 0;
            return;
        }

        FlightError element = playlist.get(index);

        if (element.getErrorMsg().equals(controller.lastErrorMessage())) {
            controller.resumeStopped();
            index++;
        } else {
            setPlaying(true);

            FlightError voiceMarquee = cachedByName.get(element.getErrorMsg());

            controller.addMessage(element);
            // && binds tighter than ||, so this reads: (needs voice and not yet announced) or
            // forbidden. The inner check then excludes forbidden items. Only voiced items that are
            // not yet announced are spoken, once per message text while that text stays in the
            // list. setEnabled(true) clears paused and posts message 1.
            if (element.isNeedVoice() && voiceMarquee == null || element.isForbidden()) {
                if (!element.isForbidden()) {
                    cachedByName.put(element.getErrorMsg(), element);
                    ConnectionWatcher.getInstance(context).announce(element.getErrorMsg());
                    setEnabled(true);
                }
            }
            cachedItems.put(element.getErrorMsg(), element);
            index++;
        }
    }

    @Override
    public void applyMarquee(View view) {
        // The view is cast to X9MarqueeView, so any other view type throws ClassCastException.
        X9MarqueeView marquee = (X9MarqueeView) view;
        controller.removeSlot(marquee.displayMode);
    }

    @Override
    public void onTick() {
        handler.sendEmptyMessage(0);
    }

    /**
     * Runs on the handler thread. When not paused, it tries the next item before clearing playing.
     * When paused, it restarts all marquees instead.
     */
    public void handleTick() {

        if (!isPaused()) {
            // try resuming playlist
            tryPlayNext();
        } else {
            controller.startAll();
        }

        setPlaying(false);
    }

    /**
     * Plays only when neither playing nor paused and index is still inside the playlist. Once
     * index reaches the end, nothing plays until rebuildPlaylist resets it.
     */
    public void tryPlayNext() {
        if (isPlaying() || isPaused()) {
            return;
        }

        if (playlist.size() > 0) {
            if (index < playlist.size()) {
                playNext();
            }
        }
    }


}
