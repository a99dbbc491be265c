/*
 * Holds the title view of a header row, giving it fixed text and the title font once, when the
 * holder is created.
 */
package com.briritor.gh2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

/**
 * 设备缩略图拍照界面holder
 */

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    public TextView titleText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        titleText = (TextView)itemView.findViewById(R.id.tv_head);
        // The text is set here in the constructor, so any binding code that changes it has to run
        // afterwards.
        titleText.setText("视频多少");
        FontUtils.applyTitleFont(itemView.getContext().getAssets(), titleText);

    }
}
