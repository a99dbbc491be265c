/*
 * Shows a single-choice list of resolution labels from a caller-supplied string list. getView
 * reuses an ItemViewHolder kept in each row's tag and sets the label. It dims rows to 60% opacity
 * while SessionManager reports no connection, and marks the row at selectedIndex with a check icon
 * and a highlight color. Every bind sets opacity, check icon and text color in both branches, so
 * recycled views carry over no state.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class VideoResolutionAdapter extends BaseAdapter {
    private Context context;
    private List<String> items;
    OptionListener callback;
    private LayoutInflater inflater;
    /**
     * The value -1 means no row is checked, since no position equals it.
     */
    private int selectedIndex = -1;

    public VideoResolutionAdapter(Context context, List<String> items, OptionListener callback) {
        this.context = context;
        this.items = items;
        this.callback = callback;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only stores the index. Rows on screen change on their next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ItemViewHolder itemViewHolder = null;
        if (convertView == null) {
            itemViewHolder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.video_resolution_list_item, null);
            itemViewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_usage_scenario);
            itemViewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_video_title);
            itemViewHolder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            FontUtils.applyFont(context.getAssets(),itemViewHolder.titleText);
            convertView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) convertView.getTag();
        }
        itemViewHolder.titleText.setText(items.get(i));
        // Connection state is read per bind, so a change shows only when rows are rebound.
        if(SessionManager.getInstance().isConnected()) {
            itemViewHolder.itemLayout.setAlpha(1f);
        }else{
            itemViewHolder.itemLayout.setAlpha(0.6f);
        }
        // Example: with selectedIndex 2, only the third row shows the check icon and
        // gh2_text_color, and all other rows revert to setting_item_font.
        if (selectedIndex == i) {
            itemViewHolder.checkIcon.setVisibility(View.VISIBLE);
            itemViewHolder.titleText.setTextColor(context.getResources().
                    getColor(R.color.gh2_text_color));
        } else {
            itemViewHolder.titleText.setTextColor(context.getResources().getColor(R.color.setting_item_font));
            itemViewHolder.checkIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public interface OptionListener {
    }

    class ItemViewHolder {
        public RelativeLayout itemLayout;
        public TextView titleText;
        public ImageView checkIcon;
    }
}
