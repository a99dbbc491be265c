/*
 * Holds the grid's header row. It looks up the row's one text view when built and fills it with
 * fixed text.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.x9.R;

public class HeadViewHolder extends RecyclerView.ViewHolder {

    public TextView headText;

    public HeadViewHolder(View rootView) {
        super(rootView);
        headText = rootView.findViewById(R.id.tv_head);
        headText.setText("视频多少");
    }
}
