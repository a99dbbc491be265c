/*
 * Observable state for the UI: text, connection flag, recording flag and selected setting item.
 * Only changes to the text and the connection flag notify observers.
 */
package com.briritor.gh2.model;

import com.briritor.gh2.adapter.SettingAdapter;

import java.util.Observable;

public class ObservableState extends Observable {
    private String text;
    private Boolean connected = false;
    private boolean recording = false;
    private SettingAdapter.SettingItem mode;

    public String getText() {
        return text;
    }

    /**
     * Observers are notified on every call, even when the text is unchanged.
     */
    public void setText(String text) {
        this.text = text;
        setChanged();
        notifyObservers();
    }

    public Boolean getConnected() {
        return connected;
    }

    public void setConnected(Boolean connected) {
        if (this.connected == null)
            return;
        // This is true only when the new value differs from the current one, so repeated equal
        // values notify nobody.
        if (!connected == this.connected) {
            this.connected = connected;
            setChanged();
            notifyObservers();
        }
    }

    /**
     * The value is stored without notifying observers, as with mode.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public SettingAdapter.SettingItem getMode() {
        return mode;
    }

    public void setMode(SettingAdapter.SettingItem mode) {
        this.mode = mode;
    }
}
