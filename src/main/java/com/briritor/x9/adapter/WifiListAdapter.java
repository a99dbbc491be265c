/*
 * Lists Wi-Fi scan results in a ListView, one SSID label per row. Each row has a password input
 * area that is shown only on the row whose SSID equals highlightSsid, and that row's label is also
 * tinted differently. Every bind empties the row's password field and hides its input unless the
 * row is highlighted. Password entry is disabled in factory mode. currentHolder tracks the holder
 * bound most recently, and clearInput empties it. readInput reads the typed password back from a
 * given row view.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.sdkkernel.KernelConfig;

import java.util.concurrent.CopyOnWriteArrayList;

public class WifiListAdapter extends BaseAdapter {
    /**
     * Holder of the row getView bound last, which need not be the highlighted row.
     */
    WifiItemHolder currentHolder;
    Listener listener;
    private Context context;
    /**
     * When null, getCount reports no rows and getItem returns null.
     */
    private CopyOnWriteArrayList<ScanResult> scanResults;
    private String highlightSsid;

    public WifiListAdapter(Context context, CopyOnWriteArrayList<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    public void setScanResults(CopyOnWriteArrayList<ScanResult> scanResults) {
        if (scanResults != null) {
            // A shallow copy, so later changes to the caller's list do not reach the rows until it
            // is set again. A null argument keeps the current list.
            this.scanResults = (CopyOnWriteArrayList<ScanResult>) scanResults.clone();
            notifyDataSetChanged();
        }
    }

    /**
     * Only one SSID can be highlighted at a time. Null highlights none.
     */
    public void setHighlightSsid(String highlightSsid) {
        this.highlightSsid = highlightSsid;
        notifyDataSetChanged();
    }

    /**
     * Empties the password field of the row bound last, then redraws. The redraw runs getView,
     * which empties each bound row's field as well.
     */
    public void clearInput() {
        if (currentHolder != null && currentHolder.ssidText != null)
            currentHolder.passwordInput.setText("");
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanResults != null ? scanResults.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return scanResults != null ? scanResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.wifi_item_layout, null);
            currentHolder = new WifiItemHolder();
            currentHolder.ssidText = (TextView) convertView.findViewById(R.id.tv_ssid_name);
            currentHolder.passwordInput = (EditText) convertView.findViewById(R.id.et_ssdid);
            currentHolder.signalIcon = (ImageView) convertView.findViewById(R.id.iv_signal);
            currentHolder.inputLayout = (LinearLayout) convertView.findViewById(R.id.input_layout);
            currentHolder.cleanButton = (ImageView) convertView.findViewById(R.id.iv_clean);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (WifiItemHolder) convertView.getTag();
        }
        currentHolder.ssidText.setText(scanResults.get(position).SSID);
        currentHolder.inputLayout.setVisibility(View.GONE);
        String ssid = scanResults.get(position).SSID;
        // Emptying on every bind keeps a recycled view from showing a password typed for another
        // network.
        currentHolder.passwordInput.setText("");
        if (highlightSsid != null && ssid.equals(highlightSsid)) {
            currentHolder.inputLayout.setVisibility(View.VISIBLE);
            currentHolder.ssidText.setTextColor(context.getResources().getColor(R.color.wifi_item_new));
        } else {
            currentHolder.ssidText.setTextColor(context.getResources().getColor(R.color.wifi_default));
        }
        // The field is never re-enabled here, so in factory mode every bound row stays disabled.
        if (KernelConfig.isFactory()) {
            currentHolder.passwordInput.setEnabled(false);
        }
        // The final copy ties the click handler to this row's holder, because currentHolder
        // changes on the next getView.
        final WifiItemHolder boundHolder = currentHolder;
        currentHolder.cleanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boundHolder.passwordInput.setText("");
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Expects a row view from this adapter, which holds the et_ssdid input. The text is returned
     * with surrounding whitespace trimmed.
     */
    public String readInput(View currentView) {
        EditText editText = (EditText) currentView.findViewById(R.id.et_ssdid);
        return editText.getText().toString().trim();
    }

    public interface Listener {
    }

    class WifiItemHolder {
        TextView ssidText;
        EditText passwordInput;
        ImageView signalIcon, cleanButton;
        LinearLayout inputLayout;
    }
}
