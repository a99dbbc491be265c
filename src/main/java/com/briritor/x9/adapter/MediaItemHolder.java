/*
 * Keeps the views of one media cell of the grid. Each view is looked up once by id when the holder
 * is built, so the code that fills the cell reaches them as public fields without searching again:
 * the thumbnail, the selected icon, the two mask icons, the video flag, the duration text, the
 * downloaded icon and the download state widgets. The holder sets no content or visibility itself.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.album.widget.MediaStrokeTextView;
import com.briritor.x9.R;

public class MediaItemHolder extends RecyclerView.ViewHolder {

    public SimpleDraweeView photoView;
    public ImageView selectedIcon;
    public MediaStrokeTextView durationText;
    public ImageView downloadMaskIcon, selectMaskIcon;
    public ImageView videoFlagIcon, downloadedIcon;
    public DownloadStateView downloadStateView;
    public TextView downloadStateText;

    public MediaItemHolder(View rootView) {
        super(rootView);
        photoView = (SimpleDraweeView) rootView.findViewById(R.id.simpledraweeview);
        selectedIcon = (ImageView) rootView.findViewById(R.id.selected_iv);
        durationText = (MediaStrokeTextView) rootView.findViewById(R.id.duringdate_tv);
        downloadMaskIcon = rootView.findViewById(R.id.iv_download_mask);
        selectMaskIcon = rootView.findViewById(R.id.iv_select_mask);
        videoFlagIcon = rootView.findViewById(R.id.iv_video_flag);
        downloadedIcon = rootView.findViewById(R.id.iv_downloaded);
        downloadStateView = rootView.findViewById(R.id.download_state_view);
        downloadStateText = rootView.findViewById(R.id.tv_download_state);
    }


}
