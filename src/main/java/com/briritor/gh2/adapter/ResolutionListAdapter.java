/*
 * Lists title strings and marks one selected row with a visible checkmark and a different text
 * color. setSelected only stores the index, so the caller must call notifyDataSetChanged for the
 * change to show.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class ResolutionListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> titles;
	private Context context;
	/**
	 * -1 means no row matches, so every check icon stays invisible.
	 */
	private int selected = -1;

	public ResolutionListAdapter(Context context, List<String> titles) {
		this.context = context;
		this.titles = titles;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public void setSelected(int selected) {
        this.selected = selected;
    }

    @Override
	public int getCount() {
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ResolutionViewHolder holder;
		// The font is applied only when a row is first inflated, and recycled rows keep it.
		if (convertView == null) {
            holder = new ResolutionViewHolder();
			convertView = inflater.inflate(R.layout.video_resolution_list_item,
					null);
			holder.titleText = (TextView) convertView
                    .findViewById(R.id.tv_video_title);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv_checked);

            FontUtils.applyFont(context.getAssets(), holder.titleText);

            convertView.setTag(holder);
		} else {
			holder = (ResolutionViewHolder) convertView.getTag();
		}
		holder.titleText.setText(titles.get(position));
		// Both branches set the icon and the color, because recycled rows keep the state of their
		// previous position. INVISIBLE keeps the icon's space, so titles stay aligned.
		if (selected == position) {
            holder.checkIcon.setVisibility(View.VISIBLE);
			holder.titleText.setTextColor(context.getResources().getColor(
					R.color.gh2_text_color));
		} else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
			holder.titleText.setTextColor(context.getResources().getColor(
					R.color.setting_item_font));
		}
		return convertView;
	}

	class ResolutionViewHolder {
		public TextView titleText;
        public ImageView checkIcon;

    }
}
