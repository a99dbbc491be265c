package com.briritor.kernel.store.preference;

/**
 * The name some screens use for PreferenceStore: its static factories reach the same stores.
 */
public class StoreManager extends PreferenceStore {

    private StoreManager() {
        super(null);
    }
}
