package com.briritor.album.adapter;

import android.support.v4.content.ContextCompat;
import android.view.View;

import com.example.album.R;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * Views of one detail page (album_adapter_detail_item). loadingView and progressView are the same
 * spinner, shown while the picture loads.
 */
public class DetailViewHolder {
    public final View itemView;
    public final PhotoDraweeView photoView;
    public final View loadingView;
    public final View progressView;

    public DetailViewHolder(View itemView) {
        this.itemView = itemView;
        photoView = (PhotoDraweeView) itemView.findViewById(R.id.album_detail_photo);
        loadingView = progressView = itemView.findViewById(R.id.album_detail_loading);
    }

    public void setBackgroundColorRes(int colorRes) {
        itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(), colorRes));
    }
}
