/*
 * Holds a category row's title text and its select-all button, both with the app font applied.
 */
package com.briritor.gh2.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

/**
 * Holder for category view.
 */
public class TitleViewHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public Button selectAllButton;

    /**
     * Views are found by id in the inflated category layout; FontUtils then styles both of them
     * from the app's assets.
     */
    public TitleViewHolder(View view) {
        super(view);
        titleView = (TextView) view.findViewById(R.id.title_description);
        selectAllButton = (Button) view.findViewById(R.id.btn_all_select);
        FontUtils.applyFont(view.getContext().getAssets(), titleView, selectAllButton);
    }
}
