package com.briritor.kernel.connection;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Speaks link and flight warnings aloud (announce) through the platform text-to-speech engine;
 * stop() silences what is being spoken. Listeners hear how the engine started.
 */
public class ConnectionWatcher implements TextToSpeech.OnInitListener {
    private static ConnectionWatcher instance;
    private final TextToSpeech speech;
    private final CopyOnWriteArrayList<ConnectionListener> listeners = new CopyOnWriteArrayList<ConnectionListener>();
    private boolean ready;

    public interface ConnectionListener {
        /** The speech engine's state after it started, e.g. "tts ready". */
        void onSdkInfo(String info);
    }

    private ConnectionWatcher(Context context) {
        speech = new TextToSpeech(context.getApplicationContext(), this);
    }

    public static synchronized ConnectionWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionWatcher(context);
        }
        return instance;
    }

    @Override
    public void onInit(int status) {
        ready = status == TextToSpeech.SUCCESS
                && speech.setLanguage(Locale.getDefault()) >= TextToSpeech.LANG_AVAILABLE;
        for (ConnectionListener l : listeners) {
            l.onSdkInfo(ready ? "tts ready" : "tts unavailable");
        }
    }

    public void addListener(ConnectionListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void announce(String text) {
        if (ready && text != null) {
            speech.speak(text, TextToSpeech.QUEUE_ADD, null, text);
        }
    }

    public void stop() {
        speech.stop();
    }
}
