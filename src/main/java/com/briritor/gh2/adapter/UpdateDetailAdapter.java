/*
 * Shows each FirmwareItem's system name and update content in two text views, reusing rows through
 * a view holder kept in the row's tag.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.upgrade.model.FirmwareItem;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class UpdateDetailAdapter extends BaseAdapter {
    Context context;
    /**
     * The list is stored by reference, and getCount reads its size on each call, so a null list
     * throws there.
     */
    List<FirmwareItem> list;

    public UpdateDetailAdapter(List<FirmwareItem> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UpdateDetailViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new UpdateDetailViewHolder();
            // Inflating with a null parent means the row's root layout parameters from XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.gh2_item_update_detail, null);
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_sysname);
            viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_sys_content);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (UpdateDetailViewHolder) convertView.getTag();
        }
        // The font is applied on every bind, recycled rows included, and before the text is set.
        FontUtils.applyFont(context.getAssets(),viewHolder.contentText,viewHolder.titleText);
        viewHolder.titleText.setText(list.get(position).getSysName());
        viewHolder.contentText.setText(list.get(position).getUpdateContent());

        return convertView;
    }

    private class UpdateDetailViewHolder {
        TextView titleText;
        TextView contentText;
    }

}
