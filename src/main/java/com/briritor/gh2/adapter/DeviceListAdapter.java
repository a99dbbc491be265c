/*
 * Backs a list of Bluetooth devices and marks one row as selected, where a progress bar replaces
 * the connection icon. updateDevices replaces the whole list, removeDevice drops one entry by
 * address, and selectItem moves the mark. Each of these calls notifyDataSetChanged, so getView
 * rebinds rows, reusing them through a view holder stored in the row's tag.
 */
package com.briritor.gh2.adapter;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.kernel.utils.FontUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备连接
 */

public class DeviceListAdapter extends BaseAdapter {

    /**
     * This is the adapter's own list. updateDevices clears it and copies entries into it, so it is
     * never the caller's list object.
     */
    private List<BluetoothDevice> devices;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * -1 means no row shows the progress bar, because getView compares this against each row
     * position.
     */
    private int selectedIndex = -1;

    public DeviceListAdapter(Activity activity) {
        this.activity = activity;
        this.devices = new ArrayList<>();
        this.inflater = activity.getLayoutInflater();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    /**
     * When needRove is true, the first device whose address equals address is removed from the
     * caller's list itself before it is copied. A null address matches nothing, since
     * device.getAddress().equals(null) is false.
     */
    public void updateDevices(List<BluetoothDevice> devices, boolean needRove, String address) {
        if (needRove) {
            BluetoothDevice deviceToRove = null;
            for (BluetoothDevice device : devices) {
                if (device.getAddress().equals(address)) {
                    deviceToRove = device;
                    break;
                }
            }
            if (deviceToRove != null)
                devices.remove(deviceToRove);
        }

        this.devices.clear();
        this.devices.addAll(devices);
        notifyDataSetChanged();
    }


    /**
     * Both branches store the position unchanged, so -1 clears the selection and any other value
     * moves it, followed by a full redraw.
     */
    public void selectItem(int position) {
        if (-1 == position) {
            setSelectedIndex(position);
        } else {
            setSelectedIndex(position);
        }
        this.notifyDataSetChanged();
    }

    /**
     * A null devAddress throws on equals. If no device matches, deviceToRemove stays null,
     * contains(null) is false, and nothing changes. The argument is returned either way.
     */
    public String removeDevice(String devAddress) {
        BluetoothDevice deviceToRemove = null;
        for (BluetoothDevice device : devices) {
            if (devAddress.equals(device.getAddress())) {
                deviceToRemove = device;
                break;
            }
        }
        if (devices.contains(deviceToRemove)) {
            devices.remove(deviceToRemove);
            notifyDataSetChanged();
        }
        return devAddress;
    }

    public BluetoothDevice getDevice(int position) {
        return devices.get(position);
    }

    @Override
    public int getCount() {
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        DeviceViewHolder itemHolder;
        // The font is applied only when a row is first inflated. Recycled rows keep it through the
        // holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_scanning_item,
                    null);
            itemHolder = new DeviceViewHolder();
            itemHolder.nameText = (TextView) convertView
                    .findViewById(R.id.deviceName);
            itemHolder.line = (View) convertView
                    .findViewById(R.id.v_scanning_line);
            itemHolder.connectionIcon = (ImageView) convertView.findViewById(R.id.iv_ble_connection_icon);
            itemHolder.progress = (ProgressBar)convertView.findViewById(R.id.pb_ble_item_progress);

            FontUtils.applyFont(activity.getAssets(), itemHolder.nameText);
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (DeviceViewHolder) convertView.getTag();
        }


        // Both views are set on every bind because a recycled row keeps the visibility it had for
        // its previous position.
        if (selectedIndex == position) {
            itemHolder.connectionIcon.setVisibility(View.GONE);
            itemHolder.progress.setVisibility(View.VISIBLE);
        } else {
            itemHolder.connectionIcon.setVisibility(View.VISIBLE);
            itemHolder.progress.setVisibility(View.GONE);
        }

        String name = devices.get(position).getName();
        // A null or empty device name falls back to a fixed label.
        if (name == null || name.length() <= 0)
            name = "Unknown Device";
        itemHolder.nameText.setText(name);

        return convertView;
    }

    private class DeviceViewHolder {
        TextView nameText;
        View line;
        ImageView connectionIcon;
        ProgressBar progress;
    }

}
