/*
 * Calls TickListener.onTick once right away and then once per second, by handling message 1 and
 * reposting it with a 1000 ms delay, until stop clears the handler's queue.
 */
package com.briritor.album.presenter;

import android.os.Handler;
import android.os.Message;

import com.briritor.album.callback.TickListener;
import com.briritor.album.handler.AlbumHandlerFactory;

public class PlaybackTimer implements Handler.Callback {
    private Handler handler;
    private TickListener listener;

    public PlaybackTimer(TickListener listener) {
        this.listener = listener;
        this.handler = AlbumHandlerFactory.getInstance().createHandler(this);
    }

    /**
     * Each call starts another chain, so two calls without a stop in between give two ticks per
     * second.
     */
    public void start() {
        handler.sendEmptyMessage(1);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            if (listener != null) {
                listener.onTick();
            }
            handler.sendEmptyMessageDelayed(1, 1000L);
        }
        return true;
    }
}
