/*
 * Lists update entries in a ListView. Each row shows the system name, after the prefix from
 * getPrefix, as a title, with the update text below it. Rows are reused through a holder kept in
 * the view tag. setUpdates puts in a new list and redraws.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.network.entity.UpfirewareDto;
import com.briritor.x9.R;

import java.util.List;

public class UpdateDetailAdapter extends BaseAdapter {
    List<UpfirewareDto> updates;
    Context context;

    public UpdateDetailAdapter(List<UpfirewareDto> updates, Context context) {
        this.updates = updates;
        this.context = context;
    }

    @Override
    public int getCount() {
        return updates.size();
    }

    @Override
    public Object getItem(int position) {
        return updates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DetailViewHolder holder;
        // Fonts are set only when a row is first inflated, because recycled rows keep the fonts
        // they were given.
        if (convertView == null) {
            holder = new DetailViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.x9_item_update_detail, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_sysname);
            holder.contentText = (TextView) convertView.findViewById(R.id.tv_sys_content);
            FontUtils.applyTitleFont(context.getAssets(), holder.nameText);
            FontUtils.applyFont(context.getAssets(), holder.contentText);
            convertView.setTag(holder);
        } else {
            holder = (DetailViewHolder) convertView.getTag();
        }
        holder.nameText.setText(getPrefix(position) + updates.get(position).getSysName());
        holder.contentText.setText(updates.get(position).getUpdateContent());
        return convertView;
    }

    /**
     * The new list is stored as given, not copied, and notifyDataSetChanged makes every visible
     * row bind again.
     */
    public void setUpdates(List<UpfirewareDto> upFirewareDtos) {
        this.updates = upFirewareDtos;
        notifyDataSetChanged();
    }

    /**
     * Returns empty text for every position, so names show as given. A subclass can override it to
     * put a marker before each name.
     */
    public String getPrefix(int position) {
        return "";
    }


    private class DetailViewHolder {
        TextView nameText, contentText;
    }
}
