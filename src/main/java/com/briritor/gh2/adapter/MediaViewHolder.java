/*
 * Caches the views of one media grid cell so binding code can update them without repeated
 * lookups: the thumbnail, the selection icon, the date text, the video, download and select
 * overlays, and the download state. It also gives the date text a typeface loaded from assets.
 */
package com.briritor.gh2.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.gh2.R;
import com.briritor.widget.StrokeTextView;

/**
 * 设备缩略图录像界面holder
 */

public class MediaViewHolder extends RecyclerView.ViewHolder {

    /**
     * The fields are public and assigned once in the constructor. The casts below need the
     * layout's views to have exactly these types, or a ClassCastException is thrown.
     */
    public SimpleDraweeView thumbnail;
    public ImageView selectedIcon;
    public StrokeTextView dateText;

    public ImageView videoFlag;
    public ImageView downloadMask;
    public ImageView selectMask;
    public ImageView downloadedIcon;
    public DownloadStateView downloadStateView;
    public TextView downloadStateText;

    public MediaViewHolder(View itemView) {
        super(itemView);
        thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.simpledraweeview);
        selectedIcon = (ImageView) itemView.findViewById(R.id.selected_iv);
        dateText = (StrokeTextView) itemView.findViewById(R.id.duringdate_tv);
        downloadMask = (ImageView)itemView.findViewById(R.id.iv_download_mask);
        selectMask = (ImageView)itemView.findViewById(R.id.iv_select_mask);
        videoFlag = (ImageView) itemView.findViewById(R.id.iv_video_flag);
        downloadedIcon = (ImageView)itemView.findViewById(R.id.iv_downloaded);
        downloadStateView = (DownloadStateView)itemView.findViewById(R.id.download_state_view);
        downloadStateText = (TextView)itemView.findViewById(R.id.tv_download_state);

        // The font file is read from assets each time a holder is created. If the asset is
        // missing, Typeface.createFromAsset throws a RuntimeException.
        Typeface typeface = Typeface.createFromAsset(itemView.getContext().getAssets(), "lanting.TTF");
        dateText.setTypeface(typeface);

    }
}
