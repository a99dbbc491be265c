/*
 * Builds the page object for a pager position inside its container; DetailPresenter implements it.
 */
package com.briritor.album.callback;

import android.view.ViewGroup;

public interface PagerItemFactory {
    Object instantiateItem(ViewGroup parent, int position);
}
