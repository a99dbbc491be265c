/*
 * Declares callbacks for a change to the whole media set or to a range of items.
 */
package com.briritor.gh2.presenter;

public interface MediaCallback {
    void onMediaChanged();
    void onItemChanged(int start, int count);
}
