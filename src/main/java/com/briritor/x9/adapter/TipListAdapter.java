/*
 * Lists tip strings in a ListView. Each row shows its 1-based number and the tip text, and views
 * are reused through a holder kept in the row's tag.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;

import java.util.List;

public class TipListAdapter extends BaseAdapter {
    Context context;
    private List<String> tips;

    public TipListAdapter(Context context, List<String> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TipViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder stored in its tag
        // saves the lookups on later binds.
        if (convertView == null) {
            holder = new TipViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_graphic_tip, null);
            holder.labelText = convertView.findViewById(R.id.tv_one_label);
            holder.messageText = convertView.findViewById(R.id.tv_one_message);
            convertView.setTag(holder);
        } else {
            holder = (TipViewHolder) convertView.getTag();
        }
        // Evaluated left to right as int addition, then string joining, so position 0 shows "1.".
        holder.labelText.setText(position + 1 + ".");
        holder.messageText.setText(tips.get(position));
        // The font is applied on every bind, recycled rows included.
        FontUtils.applyFont(context.getAssets(),holder.labelText,holder.messageText);
        return convertView;
    }

    private class TipViewHolder {

        TextView labelText, messageText;
    }

}
