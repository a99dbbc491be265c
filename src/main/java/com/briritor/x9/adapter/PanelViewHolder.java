/*
 * Holds a category row's description text and select-all button. Both are looked up once by id
 * when the holder is built, and the app font from assets is applied to them then, so rebinding
 * does not repeat it.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

public class PanelViewHolder extends RecyclerView.ViewHolder {

    public TextView descriptionText, selectAllButton;

    public PanelViewHolder(View rootView) {
        super(rootView);
        descriptionText = (TextView) rootView.findViewById(R.id.title_description);
        selectAllButton = (TextView) rootView.findViewById(R.id.btn_all_select);
        FontUtils.applyFont(rootView.getContext().getAssets(), descriptionText, selectAllButton);
    }
}
