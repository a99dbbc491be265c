/*
 * Builds the rows of a settings list from a list of SettingState objects, where each state's
 * MenuItem picks the row's title, icon and optional right-side text. setItems swaps in a new list
 * and asks the list view to redraw, and getView then fills one row per position. Rows are recycled
 * through a ViewHolder kept in the view's tag, so resetItemView restores default looks before each
 * item's branch applies its own. Some rows also read shared state: the WiFi row reads the stored
 * SSID and the handshake flag, and the reset row reads ControlState and the handshake flag.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.model.Constants;
import com.briritor.x9.model.SettingState;
import com.briritor.x9.sdkkernel.KernelConfig;
import com.briritor.x9.sdkkernel.KernelState;
import com.briritor.x9.sdkkernel.config.ControlState;

import java.util.List;

import static com.briritor.x9.adapter.SettingAdapter.MenuItem.*;

public class SettingAdapter extends BaseAdapter {

    /**
     * Fixed at class load: an empty array when KernelConfig.isFactory() is true, otherwise three
     * entries.
     */
    public static MenuItem[] menuItems = KernelConfig.isFactory()
            ? new MenuItem[]{}
            : new MenuItem[]{CUSTOM_OPERATION,CALIBRATIONSIXDIRECTIONS,WIFIFREQUENCY};
    /**
     * Null until setItems is called; getView then fills nothing and getCount reports 0.
     */
    private List<SettingState>items;
    private Context context;
    public SettingAdapter(Context context){
        this.context=context;
    }

    @Override
    public int getCount(){
        return items==null?0:items.size();
    }

    @Override
    public Object getItem(int position){
        // Returns the position itself, not the SettingState at that position.
        return position;
    }

    @Override
    public long getItemId(int position){
        return position;
    }
    public void setItems(List<SettingState> items){
        this.items=items;
        // Without this call the list view keeps showing rows from the old list.
        this.notifyDataSetChanged();
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused with its cached child views.
        if (convertView == null){
            holder=new ViewHolder();
            convertView=holder.inflate2(parent);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        if (items!=null){
            ViewGroup.LayoutParams layoutParams=convertView.getLayoutParams();
            // A recycled row still carries the previous item's red dot, alpha and content text, so
            // defaults are restored before the branch for this item runs.
            resetItemView(holder,layoutParams);
            MenuItem menuItem=items.get(position).getMenuItem();
            if (menuItem==GALLERY){
                holder.title.setText(R.string.x9_setting_gallery);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_gallery_icon);
            }else if (menuItem==WIFI_MANAGE){
                holder.title.setText(R.string.x9_setting_wifi_manage);
                holder.content.setVisibility(View.VISIBLE);
                // indexOf finds the first state with this MenuItem, so with one WiFi entry this is
                // the same state as items.get(position). A null text falls back to the stored
                // SSID, whose default string depends on whether the handshake has finished.
                if (items.get(indexOf(WIFI_MANAGE)).getText()==null){
                    String ssid=KernelState.isHandshakeFinished()
                            ? (PreferenceStore.getInstance(Constants.shareName).getString(Constants.ssidName, context.getResources().getString(R.string.x9_ssid_null)))
                            : (PreferenceStore.getInstance(Constants.shareName).getString(Constants.ssidName, context.getResources().getString(R.string.wifi_setting_tip)));
                    holder.content.setText(ssid);
                }else {
                    holder.content.setText(items.get(indexOf(WIFI_MANAGE)).getText());
                }
                holder.icon.setBackgroundResource(R.drawable.x9_setting_wifi_manage_icon);
            }else if (menuItem==FIRMWARE_UPDATE){
                // getEnabled returns a Boolean, so a null value here would throw on unboxing;
                // setEnabled only changes it from its default of false.
                if (items.get(indexOf(FIRMWARE_UPDATE)).getEnabled()){
                    holder.redPoint.setVisibility(View.VISIBLE);
                }else {
                    holder.redPoint.setVisibility(View.GONE);
                }
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(items.get(indexOf(FIRMWARE_UPDATE)).getText());
                holder.title.setText(R.string.x9_setting_fimware_update);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_fimware_update_icon);
            }else if (menuItem==REMOTE_SENSING_SENSITIVITY){
                holder.title.setText(R.string.x9_setting_remote_sensing_sensitivity);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_remote_sensing_sensitivity_icon);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(items.get(indexOf(REMOTE_SENSING_SENSITIVITY)).getText());
            }else if (menuItem==SWITCH_REMOTE_MODE){
                holder.title.setText(R.string.x9_setting_switch_remote_mode);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_switch_remote_mode_icon);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(items.get(indexOf(SWITCH_REMOTE_MODE)).getText());
            }else if (menuItem==HEIGHT_LIMIT){
                holder.title.setText(R.string.x9_setting_hight_limit);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_hight_limit_icon);
                holder.content.setVisibility(View.VISIBLE);
                holder.content.setText(items.get(indexOf(HEIGHT_LIMIT)).getText());
            }
            else if (menuItem==CUSTOM_OPERATION){
                holder.title.setText(R.string.x9_setting_custom_operation);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_custom_operation_icon);
            }
            else if (menuItem==CALIBRATION){
                holder.title.setText(R.string.x9_setting_calibration);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_calibration_icon);
            }
            else if (menuItem==CAMERASETTING){
                holder.title.setText(R.string.x9_setting_camer);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_camera_setting_icon);
            }
            else if (menuItem==CALIBRATIONSIXDIRECTIONS){
                holder.title.setText(R.string.x9_setting_calibration_six_directions);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_calibration_six_diretions_icon);
            }
            else if (menuItem==WIFIFREQUENCY){
                holder.title.setText(R.string.x9_setting_wifi_frequency);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_calibration_six_diretions_icon);
            }

            else if (menuItem==BEGINNER_GUIDE){
                holder.title.setText(R.string.x9_setting_beginner_guide);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_begineer_guide_icon);
            }else if (menuItem==RESET_PLANE){
                holder.title.setText(R.string.x9_plane_reset_title);
                holder.icon.setBackgroundResource(R.drawable.x9_reset_icon);
                // The reset row is shown at half opacity unless ControlState.currentState is READY
                // and the handshake has finished. The else branch sets full opacity again, so a
                // recycled row does not stay dimmed.
                if (ControlState.currentState != ControlState.READY || !KernelState.isHandshakeFinished())
                {
                    holder.icon.setAlpha(0.5f);
                    holder.title.setAlpha(0.5f);
                }else {
                    holder.icon.setAlpha(1.0f);
                    holder.title.setAlpha(1.0f);
                }
            }else if (menuItem==FAQ){
                holder.title.setText(R.string.x9_setting_fqa);
                holder.icon.setBackgroundResource(R.drawable.x9_setting_fqa);
            }

        }
        return convertView;
    }
    /**
     * Gives every row the same colours, fixed height, background selector, hidden red dot and
     * empty content text. The convertView's own layout params get the setting_height dimension and
     * are then set on the container view.
     */
    private void resetItemView(ViewHolder holder,ViewGroup.LayoutParams layoutParams){
        holder.icon.setVisibility(View.VISIBLE);
        holder.redPoint.setVisibility(View.GONE);
        holder.title.setTextColor(context.getResources().getColor(R.color.setting_content));
        holder.content.setTextColor(context.getResources().getColor(R.color.setting_declare));
        holder.content.setText("");
        holder.icon.setAlpha(1f);
        holder.title.setAlpha(1f);
        layoutParams.height=(int)context.getResources().getDimension(R.dimen.setting_height);
        holder.container.setLayoutParams(layoutParams);
        holder.container.setBackgroundResource(R.drawable.x9_setting_list_selector);
    }
    /**
     * Caches the child views of one inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder{
        ImageView icon;
        TextView title;
        TextView content;
        ImageView arrow;
        ImageView redPoint;
        RelativeLayout container;
        public View inflate2(ViewGroup parent){
            // attachToRoot is false, which leaves it to the list view to add the row to the
            // parent.
            View itemView=LayoutInflater.from(context).inflate(R.layout.x9_adapt_setting,parent,false);
            container=itemView.findViewById(R.id.rl_bg);
            icon=itemView.findViewById(R.id.iv_icon);
            title=itemView.findViewById(R.id.tv_item_title);
            arrow=itemView.findViewById(R.id.iv_arrow);
            redPoint=itemView.findViewById(R.id.iv_red_point);
            content=itemView.findViewById(R.id.tv_content);
            FontUtils.applyFont(context.getAssets(),content,title);
            return itemView;
        }

    }

    /**
     * Linear scan comparing MenuItem identity; returns the first match. If no state matches it
     * returns 0, so callers get the first row's state. For example, with items [GALLERY,
     * WIFI_MANAGE], indexOf(FAQ) yields 0.
     */
    public int indexOf(MenuItem menuItem){
        for (int i=0;i<items.size();i++){
            if (menuItem==items.get(i).getMenuItem()){
                return i;
            }
        }
        return 0;

    }
    public enum MenuItem{
        GALLERY,
        CAMERASETTING,
        WIFI_MANAGE,
        FIRMWARE_UPDATE,
        HEIGHT_LIMIT,
        CUSTOM_OPERATION,
        CALIBRATION,
        CALIBRATIONSIXDIRECTIONS,
        WIFIFREQUENCY,
        REMOTE_SENSING_SENSITIVITY,
        SWITCH_REMOTE_MODE,
        BEGINNER_GUIDE,
        FAQ,
        RESET_PLANE;
    }

}
