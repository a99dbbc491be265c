/*
 * Renders a settings list from a list of ObservableState rows, where each row names a SettingItem
 * through getMode(). getView reuses a SettingViewHolder kept in each row view's tag. It first
 * calls resetItemViews to put every widget back to a neutral state, then runs the branch for that
 * row's SettingItem to choose icon, label, height and visibility. The value text beside several
 * rows is read from the list at the index equal to the enum constant's ordinal, so the list is
 * expected to follow the enum's order. The calibration and cloud-deck reset rows are dimmed while
 * SessionManager reports no connection.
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
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.model.ObservableState;
import com.briritor.widget.SwitchButton;
import com.briritor.kernel.KernelConstants;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class SettingAdapter extends BaseAdapter implements SwitchButton.OnSwitchListener {
    /**
     * The rows left out: ENUM_M_KEY_CUSTOM when the kernel reports no M-key support; otherwise it
     * is an empty array.
     */
    public static SettingItem[] enabledItems;

    /**
     * Backing rows. The field is null until setItems runs, and getCount then reports 0. The
     * adapter keeps the caller's list reference, so later changes to that list show only after
     * notifyDataSetChanged.
     */
    private List<ObservableState> items;
    private Context context;
    private OnSettingClickListener listener;

    static {
        // Evaluated once when the class is loaded, so the array reflects M-key support as reported
        // at that moment only.
        enabledItems = KernelConstants.isMKeySupported() ? new SettingItem[0]
                : new SettingItem[]{SettingItem.ENUM_M_KEY_CUSTOM};
    }

    public SettingAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<ObservableState> items) {
        this.items = items;
        // Triggers a full rebind so that rows on screen pick up the new list.
        notifyDataSetChanged();
    }

    public void setOnSettingClickListener(OnSettingClickListener listener) {
        this.listener = listener;
    }

    /**
     * Refreshes only the value text of a row view that is already bound, without a full
     * notifyDataSetChanged. The caller must pass the view currently showing position. A null view,
     * or one whose tag is not a SettingViewHolder, is ignored. Unlike getView, the text here comes
     * from items.get(position), not from the enum ordinal.
     */
    public void updateItemValue(int position, View view) {
        if ((null != view) && (view.getTag() instanceof SettingViewHolder)) {
            ((SettingViewHolder) view.getTag()).declareText.setText(items.get(position).getText());
        }
    }

    /**
     * Linear scan that returns the first position whose row mode is item. When no row matches, it
     * also returns 0. It requires setItems to have run with a non-null list.
     */
    public int indexOf(SettingItem item) {
        for (int i = 0; i < items.size(); i++) {
            SettingItem item2 = items.get(i).getMode();
            if (item == item2)
                return i;
        }
        return 0;
    }

    @Override
    public void onSwitchChanged(View v, boolean on) {
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, rather than the ObservableState stored
        // at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder;
        if (convertView == null) {
            holder = new SettingViewHolder();
            // inflateView fills all of the holder's fields, so the holder is complete before it is
            // stored as the tag.
            convertView = holder.inflateView(parent);
            convertView.setTag(holder);
        } else {
            // A recycled view still carries the widget state of whichever row it showed last;
            // resetItemViews below clears that state.
            holder = (SettingViewHolder) convertView.getTag();
        }

        if (items != null) {
            // The row was inflated with a parent and attachToRoot false, so it has parent-supplied
            // layout params. resetItemViews writes the default height into this same object.
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            // This must run before the per-item branch. Each branch only turns on what it needs
            // and relies on this reset for everything else. For example, pointIcon returns to GONE
            // when a firmware row's view is reused for another item.
            resetItemViews(holder, params);
            // The row's mode selects the branch below, and every SettingItem constant has its own
            // branch.
            SettingItem item = items.get(position).getMode();
            if (item == SettingItem.ENUM_CLOUD_DECK_SETTING_TITLE) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(R.string.cloud_deck_setting_title);
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.INVISIBLE);
                holder.contentText.setVisibility(View.INVISIBLE);
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                // Replaces the pressable selector set in resetItemViews with a plain color for
                // this section header.
                holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                // Overrides the default height from resetItemViews. getDimension returns pixels,
                // and the int cast drops any fraction.
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_title);
                holder.rootLayout.setLayoutParams(layoutParams);
            } else if (item == SettingItem.ENUM_USAGE_SCENARIO) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.iocn_scenario);
                holder.contentText.setText(R.string.usage_scenario);
                holder.declareText.setVisibility(View.VISIBLE);
                // Reads the entry at index 1, the ordinal of ENUM_USAGE_SCENARIO, not at position.
                // The two agree only when the list is laid out in enum order.
                holder.declareText.setText(items.get(SettingItem.ENUM_USAGE_SCENARIO.ordinal()).getText());
            } else if (item == SettingItem.ENUM_M_KEY_CUSTOM) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.gh2_icon_mkey);
                holder.contentText.setText(R.string.gh2_mkey_custom);
                holder.declareText.setVisibility(View.VISIBLE);
                // ENUM_M_KEY_CUSTOM has ordinal 2, so its text comes from items.get(2) whatever
                // position this row occupies.
                holder.declareText.setText(items.get(SettingItem.ENUM_M_KEY_CUSTOM.ordinal()).getText());
            } else if (item == SettingItem.ENUM_CLOUD_SPEED) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.cloud_icon);
                holder.contentText.setText(R.string.cloud_speed_setting);
                holder.declareText.setVisibility(View.VISIBLE);
                // ENUM_CLOUD_SPEED has ordinal 3, so the text comes from items.get(3).
                holder.declareText.setText(items.get(SettingItem.ENUM_CLOUD_SPEED.ordinal()).getText());
            } else if (item == SettingItem.ENUM_RESET_CLOUD_DECK_PARAMETER) {
                // While no session is connected, this row is drawn at 40% opacity over a flat
                // color instead of the selector. Connection state is read at bind time, so a
                // change shows only after the next rebind.
                if (!SessionManager.getInstance().isConnected()) {
                    holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                    holder.rootLayout.setAlpha(0.4f);
                }
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_reset);
                holder.contentText.setText(R.string.reset_cloud_deck_parameter);
                // Hides the divider under this row, which is the last one before
                // CAMERA_SETTING_BAR in enum order.
                holder.bottomLineView.setVisibility(View.GONE);
            } else if (item == SettingItem.ENUM_CLOUD_DECK_CALIBRATION) {
                // The same disconnected dimming as the cloud-deck reset row.
                if (!SessionManager.getInstance().isConnected()) {
                    holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                    holder.rootLayout.setAlpha(0.4f);
                }
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_vertical_calibration);
                holder.contentText.setText(R.string.cloud_deck_calibration);
            } else if (item == SettingItem.ENUM_FIRMWARE_UPGRADE) {
                // The badge and the new-firmware text require both this row's own flag (the entry
                // at ordinal 6) and a live session; otherwise both stay hidden.
                if (items.get(SettingItem.ENUM_FIRMWARE_UPGRADE.ordinal()).getConnected() && SessionManager.getInstance().isConnected()) {
                    holder.declareText.setVisibility(View.VISIBLE);
                    holder.declareText.setText(context.getResources().getString(R.string.new_firmware_upgrade));
                    holder.pointIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.pointIcon.setVisibility(View.INVISIBLE);
                    holder.declareText.setVisibility(View.INVISIBLE);
                }
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_firmware_update);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.contentText.setText(R.string.firmware_upgrade);
            } else if (item == SettingItem.CAMERA_SETTING_BAR) {
                // Spacer row. contentText stays GONE from the reset, so only the bar color and the
                // setting_adapt_bottom height show.
                holder.rootLayout.setBackgroundResource(R.color.list_nomal_bar);
                holder.bottomLineView.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_bottom);
                holder.rootLayout.setLayoutParams(layoutParams);
            } else if (item == SettingItem.ENUM_CAMERA_SETTING_TITLE) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(R.string.camera_setting_title);
                holder.moreIcon.setVisibility(View.INVISIBLE);
                holder.contentText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.INVISIBLE);
                holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
                layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_title);
                holder.rootLayout.setLayoutParams(layoutParams);
            } else if (item == SettingItem.ENUM_VIDEO_RESOLUTION) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_resolution);
                holder.contentText.setText(R.string.video_resolution);
                holder.declareText.setVisibility(View.VISIBLE);
                // ENUM_VIDEO_RESOLUTION has ordinal 10, so the text comes from items.get(10).
                holder.declareText.setText(items.get(SettingItem.ENUM_VIDEO_RESOLUTION.ordinal()).getText());
            } else if (item == SettingItem.ENUM_GRID_LINE) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_grid);
                holder.contentText.setText(R.string.grid_line);
                holder.declareText.setVisibility(View.VISIBLE);
                // ENUM_GRID_LINE has ordinal 11, so the text comes from items.get(11).
                holder.declareText.setText(items.get(SettingItem.ENUM_GRID_LINE.ordinal()).getText());
            } else if (item == SettingItem.ENUM_RESET_CAMERA_PARAMETERS) {
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.contentText.setText(R.string.reset_camera_parameters);
                holder.iconImage.setBackgroundResource(R.drawable.icon_reset);
                holder.iconImage.setVisibility(View.VISIBLE);
                // Uses GONE rather than the reset's INVISIBLE, so the switch takes no layout space
                // in this row.
                holder.switchButton.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.bottomLineView.setVisibility(View.GONE);
            } else if (item == SettingItem.ENUM_SILENT_FILM) {
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.gh2_silent_film);
                holder.contentText.setText(R.string.gh2_setting_silent_film);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.switchButton.setVisibility(View.VISIBLE);
                // The switch only displays a state and does not take touches itself. Its value
                // mirrors AppConfig.isScanning at bind time.
                holder.switchButton.setClickable(false);
                boolean iso = AppConfig.isScanning;
                holder.switchButton.setSwitchState(iso, false);
                holder.switchButton.setOnSwitchListener(this);
                // The tag holds ordinal 12, so a switch callback can tell which row raised it.
                holder.switchButton.setTag(SettingItem.ENUM_SILENT_FILM.ordinal());
                holder.moreIcon.setVisibility(View.INVISIBLE);
            } else if (item == SettingItem.ENUM_CLOUD_DECK_HOR_CALIBRATION) {
                // The same disconnected dimming as the other device calibration rows.
                if (!SessionManager.getInstance().isConnected()) {
                    holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                    holder.rootLayout.setAlpha(0.4f);
                }
                holder.modelButtonText.setVisibility(View.INVISIBLE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.contentText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.INVISIBLE);
                holder.iconImage.setVisibility(View.VISIBLE);
                holder.iconImage.setBackgroundResource(R.drawable.icon_calibration);
                holder.contentText.setText(R.string.cloud_deck_hor_calibration);
            }
        }
        return convertView;
    }

    /**
     * Puts every widget that the getView branches may touch back to its default. That means the
     * selector background, full opacity, default text colors, most views hidden, the divider shown
     * and the standard setting_adapt_height. params must be the row's own layout params, because
     * they are changed here and set back on rootLayout.
     */
    private void resetItemViews(SettingViewHolder holder, ViewGroup.LayoutParams params) {
        holder.rootLayout.setBackgroundResource(R.drawable.setting_list_selector);
        holder.titleText.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.iconImage.setVisibility(View.INVISIBLE);
        holder.switchButton.setVisibility(View.INVISIBLE);
        holder.pointIcon.setVisibility(View.GONE);
        holder.declareText.setVisibility(View.INVISIBLE);
        holder.switchManualText.setVisibility(View.INVISIBLE);
        holder.switchManualChildText.setVisibility(View.INVISIBLE);
        holder.contentText.setVisibility(View.GONE);
        holder.contentText.setTextColor(context.getResources().getColor(R.color.setting_item_font));
        holder.switchManualText.setTextColor(context.getResources().getColor(R.color.setting_content));
        holder.switchManualChildText.setTextColor(context.getResources().getColor(R.color.setting_content_child));
        holder.bottomLineView.setVisibility(View.VISIBLE);
        holder.bottomBarLine.setVisibility(View.GONE);
        holder.iconImage.setAlpha(1.0f);
        holder.switchButton.setAlpha(1.0f);
        holder.rootLayout.setAlpha(1.0f);
        holder.moreIcon.setAlpha(1.0f);
        params.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_height);
        holder.rootLayout.setLayoutParams(params);
    }

    public interface OnSettingClickListener {
    }

    /**
     * Row kinds in display order. Several getView branches index items by ordinal, so reordering
     * or inserting constants changes which list entry supplies a row's text.
     */
    public enum SettingItem {
        ENUM_CLOUD_DECK_SETTING_TITLE,
        ENUM_USAGE_SCENARIO,
        ENUM_M_KEY_CUSTOM,
        ENUM_CLOUD_SPEED,
        ENUM_CLOUD_DECK_CALIBRATION,
        ENUM_CLOUD_DECK_HOR_CALIBRATION,
        ENUM_FIRMWARE_UPGRADE,
        ENUM_RESET_CLOUD_DECK_PARAMETER,
        CAMERA_SETTING_BAR,
        ENUM_CAMERA_SETTING_TITLE,
        ENUM_VIDEO_RESOLUTION,
        ENUM_GRID_LINE,
        ENUM_SILENT_FILM,
        ENUM_RESET_CAMERA_PARAMETERS;

    }

    /**
     * 自定义的ViewHolder类
     */
    private class SettingViewHolder {
        /**
         * Widget references are looked up once per inflated row, so getView avoids repeated
         * findViewById calls. Because this is an inner class, inflateView can use the adapter's
         * context.
         */
        TextView titleText, contentText, declareText, switchManualText, switchManualChildText,
                modelButtonText;
        ImageView iconImage;
        ImageView moreIcon, pointIcon;
        SwitchButton switchButton;
        RelativeLayout rootLayout;
        TextView bottomLineView, bottomBarLine;

        /**
         * Inflates adapt_setting against parent without attaching it, so the root gets layout
         * params suited to the parent. It then binds every field and applies the app font to the
         * six text labels, but not to the two divider views.
         */
        public View inflateView(ViewGroup parent) {
            // 填充View的布局
            View convertView = LayoutInflater.from(context).inflate(R.layout.adapt_setting, parent,
                    false);
            // 获取各个控件对象
            rootLayout = (RelativeLayout) convertView.findViewById(R.id.rl);
            titleText = (TextView) convertView.findViewById(R.id.setting_title_tv);
            iconImage = (ImageView) convertView.findViewById(R.id.general_setting_iv);
            contentText = (TextView) convertView.findViewById(R.id.settig_coontent_tv);
            moreIcon = (ImageView) convertView.findViewById(R.id.setting_more_iv);
            switchManualText = (TextView) convertView.findViewById(R.id.switch_manul_tv);
            switchManualChildText = (TextView) convertView.findViewById(R.id.switch_manul_child_tv);
            declareText = (TextView) convertView.findViewById(R.id.setting_delcare);
            pointIcon = (ImageView) convertView.findViewById(R.id.setting_point);
            switchButton = (SwitchButton) convertView.findViewById(R.id.switch_btn);
            modelButtonText = (TextView) convertView.findViewById(R.id.btn_set_model);
            bottomLineView = (TextView) convertView.findViewById(R.id.bottom_line_v);
            bottomBarLine = (TextView) convertView.findViewById(R.id.bottom_bar_line_v);
            FontUtils.applyFont(context.getAssets(), titleText, contentText, declareText,
                    switchManualText, switchManualChildText, modelButtonText);
            return convertView;
        }
    }
}
