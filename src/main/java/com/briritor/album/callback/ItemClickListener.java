/*
 * Reports a click on a RecyclerView row, passing its view holder and position.
 */
package com.briritor.album.callback;

import android.support.v7.widget.RecyclerView;

public interface ItemClickListener {
    void onItemClick(RecyclerView.ViewHolder viewHolder, int pos);
}
