/*
 * Observable state behind one settings row: its MenuItem, display text and an enabled flag.
 * Changing the text always notifies observers, while changing the flag notifies them only when its
 * value actually differs.
 */
package com.briritor.x9.model;

import com.briritor.x9.adapter.SettingAdapter.MenuItem;

import java.util.Observable;

public class SettingState extends Observable {
    private String text;

    private MenuItem menuItem;

    private Boolean enabled = false;

    private boolean pending = false;

    public String getText() {
        return text;
    }

    public void setText(String value) {
        this.text = value;
        setChanged();
        // Observers are notified even when the new text equals the old one.
        notifyObservers();
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem item) {
        // Unlike the other setters, this one does not notify observers.
        menuItem = item;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        // The value is unboxed, so it must not be null. With enabled false, setEnabled(true) makes
        // !value false, which differs from enabled, so the flag changes and observers are
        // notified; setEnabled(false) changes nothing.
        if (enabled != null && !value == enabled) {
            enabled = value;
            setChanged();
            notifyObservers();
        }
    }
}
