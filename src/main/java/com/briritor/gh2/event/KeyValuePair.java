package com.briritor.gh2.event;

/**
 * Generic class for passing key-value pairs as needed.
 */

public class KeyValuePair<T> {
    /**
     * Fields are set only by the constructor; no setters exist.
     */
    private String key;
    private T value;
    public KeyValuePair(String key, T value) {
        this.key = key;
        this.value = value;
    }
    public String getKey() {
        return key;
    }
    public T getValue() {
        return value;
    }
}
