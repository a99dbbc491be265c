/*
 * Scans for Wi-Fi, keeps only networks whose SSID starts with a fixed prefix, and lets the user
 * pick one, type a password and connect, while a WifiState value decides what updateViewForState
 * shows. show() builds the list adapter, turns Wi-Fi on and starts a scan. Once setWifiReceiver
 * has registered the dialog, the receiver calls onScanResults, onSupplicantError and onConnected.
 * Scan results are sorted, filtered into cachedResults and posted to the handler, which also
 * repeats scans every 10 s and turns a connection that takes over 10 s into connectFail. dismiss()
 * sets the finish state, after which scan events and view updates are ignored.
 */
package com.briritor.x9.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.net.wifi.WifiStatus;
import com.briritor.kernel.net.wifi.WifiUtils;
import com.briritor.kernel.region.ServiceItem;
import com.briritor.kernel.store.preference.PreferenceStore;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.WifiListAdapter;
import com.briritor.x9.broadcast.WiFiBroadCastReceiver;
import com.briritor.x9.broadcast.WifiListener;
import com.briritor.x9.model.WifiConfig;
import com.briritor.x9.sdkkernel.KernelConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Acts as its own click, item-click, adapter and Wi-Fi event listener, so every event lands on the
 * shared state fields below.
 */
public class WifiScanDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,WifiListAdapter.Listener, WifiListener {

    private Button submitButton;
    private Button tipButton;
    private RelativeLayout cancelLayout;
    private ListView wifiListView;
    private WifiListAdapter wifiAdapter;
    private TextView tipText;
    private ImageView statusImage;
    private RelativeLayout statusContainer;
    private ProgressBar progressBar;
    private LinearLayout statusLayout;
    private View contentLayout;
    private TextView statusTipText;
    /**
     * The list last handed to setScanResults; after an onScanResults call it is the same object as
     * cachedResults.
     */
    CopyOnWriteArrayList<ScanResult> scanResults;
    /**
     * Reused across scans: filterDroneResults clears and refills this one instance instead of
     * making a new list.
     */
    private CopyOnWriteArrayList<ScanResult> cachedResults = new CopyOnWriteArrayList<>();
    private WiFiBroadCastReceiver wifiReceiver;
    private ScanResult selectedResult;// 当前选中的Wi-Fi
    private WifiConfig connectInfo;//记录wifi连接信息
    private View scanTipView;
    private ScanCallback2 callback;
    /**
     * Start of the current scan round; onScanResults reports a timeout when more than 5 s have
     * passed since then with no matching network found.
     */
    private long lastScanTime = System.currentTimeMillis();
    private boolean scanPaused = false;//wifi扫描是否停止
    /**
     * Starts as scanWiFi, becomes normal once matching results arrive, and moves to connect,
     * incorrect, connectFail or scanOutTime on user actions and Wi-Fi events.
     */
    private WifiState state = WifiState.scanWiFi;
    /**
     * True when the stored service item's info equals the mainland China region string id; it only
     * changes the scanOutTime layout.
     */
    private boolean inChina = false;
    /**
     * The three message codes are handled by the handler below: a repeated scan, a list refresh
     * and a connection timeout.
     */
    private final int MSG_SCAN = 0x10;
    private final int MSG_CONNECT_TIMEOUT = 0x20;
    private final int MSG_REFRESH_LIST = 0x30;
    private WifiManager wifiManager;
    private Context context;
    private ImageView anchorImage;

    public WifiScanDialog(Context context, ImageView anchorImage) {
        super(context, R.style.dialog);
        this.context = context;
        // With no stored service item, inChina stays false.
        ServiceItem serviceItem = (ServiceItem) PreferenceStore.getInstance().getObject("service_item_key",
                ServiceItem.class);
        if(serviceItem != null){
            inChina = R.string.region_Mainland_China == serviceItem.getInfo();
        }
        this.anchorImage = anchorImage;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // requestWindowFeature has to run before setContentView, which is why it comes before the
        // layout is inflated.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//设置背景全透明
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        View view = LinearLayout.inflate(context, R.layout.wifi_layout, null);
        setContentView(view);
        initViews(view, context);
    }

    /**
     * Without this call the receiver never reports scan or connection events to the dialog, so the
     * list stays empty.
     */
    public void setWifiReceiver(WiFiBroadCastReceiver wifiReceiver) {
        this.wifiReceiver = wifiReceiver;
        this.wifiReceiver.addListener(this);
    }

    public void setCallback(ScanCallback2 callback) {
        this.callback = callback;
    }

    public void initViews(View view, Context context) {
        wifiListView = (ListView) view.findViewById(R.id.lv_wifi);
        submitButton = (Button) view.findViewById(R.id.btn_submit);
        tipButton = (Button) view.findViewById(R.id.btn_tip);
        cancelLayout = (RelativeLayout) view.findViewById(R.id.btn_cancel);
        tipText = (TextView) view.findViewById(R.id.tip_tv);
        statusImage = (ImageView) view.findViewById(R.id.iv_status);
        statusContainer = (RelativeLayout) view.findViewById(R.id.rl_status);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_status);
        statusLayout = (LinearLayout) view.findViewById(R.id.status_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        // Found on the dialog itself, which works because setContentView ran in the constructor
        // before initViews.
        scanTipView =(View) findViewById(R.id.scan_tip_tv);
        submitButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        wifiListView.setOnItemClickListener(this);
        tipButton.setOnClickListener(this);
        statusTipText = (TextView) view.findViewById(R.id.iv_status_tip);
        // Lets the status tip scroll when its text is longer than the view.
        statusTipText.setMovementMethod(ScrollingMovementMethod.getInstance());
        FontUtils.applyFont(context.getAssets(),wifiListView);
    }

    private void restartScan() {
        scanPaused = false;
        // Resets the timer so the 5 s timeout in onScanResults counts from this restart; results
        // come back through onScanResults.
        lastScanTime = System.currentTimeMillis();
        state = WifiState.scanWiFi;
        wifiManager.startScan();
        updateViewForState(state);
    }

    /**
     * While paused, onScanResults neither refreshes the list nor schedules the next scan, so a row
     * being typed into is not replaced.
     */
    private void pauseScan() {
        scanPaused = true;
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // The submit button does something different in each state: connect in normal or
        // incorrect, rescan in connectFail or scanOutTime, and close in connect.
        if (vId == R.id.btn_submit) {
            // Stays empty when no row was picked, so the connect branch below cannot run without a
            // selection.
            String pwd = "";
            if (connectInfo != null) {
                // 工厂模式下不读取输入的密码
                if (KernelConfig.isFactory()) {
                    pwd = connectInfo.password = "123456789";
                } else {
                    // connectInfo.mode holds the adapter position stored in onItemClick; the row on
                    // screen is found from the first visible position. When that row is not
                    // attached, the fixed password below is used instead.
                    View view = wifiListView.getChildAt(connectInfo.mode - wifiListView.getFirstVisiblePosition());
                    if (view != null) {
                        pwd = connectInfo.password = wifiAdapter.readInput(view);
                    } else {//列表子条目为空时使用默认密码
                        pwd = connectInfo.password = "123456789";
                    }
                }
            }
            // Example: in normal state with a row picked and "abc" typed, WifiUtils.connect is
            // called and the connect state shows the progress and arms the 10 s timeout.
            if ((state == WifiState.normal || state == WifiState.incorrect) && selectedResult != null && pwd != null && !"".equals(pwd)) {
                WifiUtils.connect(selectedResult, pwd, context);
                state = WifiState.connect;
                updateViewForState(state);
            } else if (state == WifiState.connectFail) {
                if (wifiAdapter != null) {
                    wifiAdapter.setHighlightSsid("");
                }
                restartScan();
                updateViewForState(state);
            } else if (state == WifiState.connect) {
                dismiss();
            } else if(state == WifiState.scanOutTime){
                restartScan();
                state = WifiState.scanWiFi;
                updateViewForState(state);
            }
        } else if(vId == R.id.btn_cancel){//取消按钮
            dismiss();
        }else if (vId == R.id.btn_tip) {//重新扫描
            // Hides the tip and shows the content again before a new scan round starts.
            tipButton.setVisibility(View.GONE);
            scanTipView.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            restartScan();
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // FOCUS_AFTER_DESCENDANTS lets the password field inside the tapped row take focus; the
        // row's layout must contain et_ssdid or the cast line fails.
        wifiListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        ((EditText) view.findViewById(R.id.et_ssdid)).requestFocus();
        // Scanning is paused so that a list refresh does not rebuild the row while the user types.
        pauseScan();//暂停扫描
        // Read from the adapter by position, so it matches the list as shown now, not a newer
        // scan.
        selectedResult = (ScanResult) wifiAdapter.getItem(position);
        if (selectedResult != null) {
            connectInfo = new WifiConfig();
            // An already configured network is enabled directly and goes straight to connect.
            // The SSID and position are kept in both cases for the password entered on submit.
            int networkId = WifiUtils.findNetworkId(selectedResult, context);
            if (networkId != -1) {
                connectInfo.ssid = selectedResult.SSID;
                connectInfo.mode = position;
                WifiUtils.enableNetworkById(wifiManager, networkId);
                state = WifiState.connect;
                updateViewForState(state);
            } else {
                connectInfo.ssid = selectedResult.SSID;
                connectInfo.mode = position;
                // Marks the picked row so the adapter can show which network is being set up.
                wifiAdapter.setHighlightSsid(selectedResult.SSID);
                // The saved configuration for this SSID is removed only when
                // WifiUtils.lastScanResult is set.
                if (WifiUtils.lastScanResult != null) {
                    WifiUtils.forgetNetwork(context, selectedResult.SSID);
                }
            }
        }
    }

    /**
     * Turns a WifiStatus from the receiver callbacks into dismissal or a new state; the callbacks
     * build the WifiStatus themselves rather than passing on raw events.
     */
    public void handleWifiEvent(WifiStatus wifiStatus) {
        if (wifiStatus.getStatus() == WifiStatus.STATE_ENABLED) {
            if (wifiStatus.getWifiInfo() != null) {
                String currentSSID = wifiStatus.getWifiInfo().getSSID();
                // Any connection to a network with the fixed prefix closes the dialog, even when
                // it is not the one picked.
                if (currentSSID.contains("MiDrone")) {
                    dismiss();
                }
            }
            // dismiss() clears selectedResult, so after the check above closes the dialog this
            // block does nothing.
            if (selectedResult != null) {
                WifiInfo wifiInfo = wifiStatus.getWifiInfo();
                String currentSSID = wifiInfo != null ? wifiInfo.getSSID() : null;
                // 已连接到选中的wifi
                if (currentSSID != null && currentSSID.replace("\"", "").trim().equals(selectedResult.SSID)) {//SSID可能带引号，比较前去掉引号
                    dismiss();
                }
            }
        } else if (wifiStatus.getStatus() == WifiStatus.STATE_DISABLED) {
            // Reached from onSupplicantError, which treats a supplicant error while connecting as
            // a wrong password; the typed input is cleared for a retry.
            state = WifiState.incorrect;
            updateViewForState(state);
            if (wifiAdapter != null) {
                wifiAdapter.clearInput();
            }
        } else if (wifiStatus.getStatus() == WifiStatus.STATE_UNKNOWN){
            // Reached only from onScanResults when no matching network shows up in time.
            state = WifiState.scanOutTime;
            updateViewForState(state);
        }
    }

    @SuppressLint("ResourceAsColor")
    private void updateViewForState(WifiState state) {
        // Returning early keeps late events from touching the views after dismiss().
        if (state == WifiState.finish) {
            return;
        }
        // The same LayoutParams object is changed in every branch, so each branch sets its own
        // margins and text size again.
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tipText.getLayoutParams();
        if (state == WifiState.connectFail) {//连接失败
            statusImage.setImageResource(R.drawable.connect_fail);
            statusImage.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.connect_fail));
            submitButton.setText(context.getResources().getString(R.string.wifi_reset));
            progressBar.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvParams.topMargin = 4;
            // setMargins replaces the topMargin set just above, so the top margin ends up at 15
            // here and in the same steps below.
            tvParams.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(tvParams);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
        } else if (state == WifiState.normal) {
            statusContainer.setVisibility(View.GONE);
            wifiListView.setVisibility(View.VISIBLE);
            submitButton.setText(context.getResources().getString(R.string.wifi_connect));
            statusImage.setImageResource(R.drawable.wifi_scan_icon);
            statusImage.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setText(context.getResources().getString(R.string.connect_tip));
            tipText.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvParams.topMargin = 4;
            tvParams.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(tvParams);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
        } else if (state == WifiState.connect) {
            statusImage.setImageResource(R.drawable.wifi_con_icon);
            statusImage.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            if (selectedResult != null) {
                tipText.setText(selectedResult.SSID + context.getResources().getString(R.string.connecting_wifi));
            }
            tipText.setVisibility(View.VISIBLE);
            tipText.setTextSize(10.66f);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvParams.topMargin = 4;
            tvParams.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(tvParams);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
            submitButton.setText(context.getResources().getString(R.string.stop_connet));
            progressBar.setVisibility(View.VISIBLE);
            // Each entry into connect arms a 10 s timeout; only onSupplicantError and dismiss()
            // cancel it, and otherwise the handler moves to connectFail.
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 10000);
        } else if (state == WifiState.scanWiFi) {
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            submitButton.setText(context.getResources().getString(R.string.ensure));
            progressBar.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.wifi_scan_icon);
            tipText.setText(context.getString(R.string.wifi_scan));
            tipText.setVisibility(View.VISIBLE);
            statusImage.setVisibility(View.VISIBLE);
            statusTipText.setVisibility(View.GONE);
            tipText.setTextSize(10.66f);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvParams.topMargin = 4;
            tvParams.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(tvParams);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
        } else if (state == WifiState.scanOutTime) {
            statusContainer.setVisibility(View.VISIBLE);
            wifiListView.setVisibility(View.GONE);
            submitButton.setText(context.getResources().getString(R.string.scan_wifi));
            progressBar.setVisibility(View.GONE);
            // Outside mainland China the timeout shows the image with the small tip style; inside
            // it, the image is hidden and a scrolling tip plus larger black text are shown, with a
            // top margin of 39.
            if(!inChina){
                statusImage.setImageResource(R.drawable.scan_wifi_outime);
                statusImage.setVisibility(View.VISIBLE);
                tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvParams.topMargin = 4;
                tvParams.setMargins(0, 15, 0, 0);
                tipText.setLayoutParams(tvParams);
                tipText.setTextSize(10.66f);
                statusTipText.setVisibility(View.GONE);
                tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
            }else {
                statusImage.setImageResource(R.drawable.scan_wifi_outime);
                statusImage.setVisibility(View.GONE);
                tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tvParams.topMargin = 10;
                tvParams.setMargins(0, 39, 0, 0);
                tipText.setLayoutParams(tvParams);
                statusTipText.setVisibility(View.VISIBLE);
                tipText.setTextSize(13f);
                tipText.setTextColor(context.getResources().getColor(R.color.black_80));
            }
            tipText.setText(context.getString(R.string.out_time));
            tipText.setVisibility(View.VISIBLE);
        } else if (state == WifiState.incorrect) {
            // Brings the list back so the password can be typed again for the same highlighted
            // network.
            statusContainer.setVisibility(View.GONE);
            wifiListView.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
            tipText.setText(context.getResources().getString(R.string.incorrect));
            tipText.setVisibility(View.VISIBLE);
            tipText.setTextSize(10.66f);
            tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tvParams.topMargin = 4;
            tvParams.setMargins(0, 15, 0, 0);
            tipText.setLayoutParams(tvParams);
            tipText.setTextColor(context.getResources().getColor(R.color.wifi_tip));
            submitButton.setText(context.getResources().getString(R.string.wifi_connect));
            progressBar.setVisibility(View.GONE);
            // The adapter exists only after show(), so this is skipped before the first show.
            if (wifiAdapter != null && selectedResult != null) {
                wifiAdapter.setHighlightSsid(selectedResult.SSID);
            }
        }
    }

    //设置wifi列表
    public void setScanResults(CopyOnWriteArrayList<ScanResult> scanResults) {
        this.scanResults = scanResults;
        // An empty list, or a call before show() has made the adapter, leaves the state and the
        // view as they were.
        if (scanResults != null && scanResults.size() > 0 && wifiAdapter != null) {
            state = WifiState.normal;
            handler.sendEmptyMessage(MSG_REFRESH_LIST);
        }
    }

    /**
     * Created without a Looper, so it runs messages on the thread that built the dialog, normally
     * the UI thread; list refreshes and timeouts therefore touch views there.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Each scan result posts the next MSG_SCAN, so this keeps scanning every 10 s
                // until the scan is paused or times out.
                case MSG_SCAN:
                    wifiManager.startScan();
                    break;
                // Refreshes the adapter first, then redraws with the state set by setScanResults,
                // normally normal.
                case MSG_REFRESH_LIST:
                    wifiAdapter.setScanResults(scanResults);
                    updateViewForState(state);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    state = WifiState.connectFail;
                    updateViewForState(state);
                    if (selectedResult != null) {
                        // Removes the saved configuration for the SSID that failed to connect.
                        WifiUtils.forgetNetwork(context, selectedResult.SSID);
                    }
                    break;
            }
        }

    };

    @Override
    public void onScanResults(List<ScanResult> scanResults) {
        WifiStatus wifiStatus = new WifiStatus();
        // Results are dropped while connecting or after dismiss, so a scan that lands late cannot
        // switch the view back to the list.
        if (!isShowing() || state == WifiState.connect || state == WifiState.finish) {
            return;
        }
        if (scanResults != null&& scanResults.size()>0) {
            final List<ScanResult> results = scanResults;
            // Sorts the caller's list in place, strongest signal first, so the filtered list keeps
            // that order.
            Collections.sort(results, new ScanLevelComparator());
            // Fills cachedResults; an empty raw list leaves it holding the previous round.
            filterDroneResults(results);
            wifiStatus.setScanResults(cachedResults);
            // A paused scan still updates cachedResults but does not hand it to the adapter.
            if (!scanPaused && cachedResults != null && cachedResults.size() > 0) {
                setScanResults(cachedResults);
            }
        }
        if (!scanPaused) {
            // Posts at most one MSG_SCAN at a time, so scans stay 10 s apart even when results
            // come in faster.
            if (!handler.hasMessages(MSG_SCAN)) {
                handler.sendEmptyMessageDelayed(MSG_SCAN, 10000);
            }
        }
        // Example: restartScan at t=0 and a result at t=6 s with no matching SSID gives 6000 >
        // 5000 ms, so the state becomes scanOutTime and the pending scan is cancelled; the check
        // runs only when a result arrives.
        if (System.currentTimeMillis() - lastScanTime > 5 * 1000 && cachedResults != null && cachedResults.size() <= 0 && state == WifiState.scanWiFi) {
            wifiStatus.setStatus(WifiStatus.STATE_UNKNOWN);
            handleWifiEvent(wifiStatus);//扫描超时
            handler.removeMessages(MSG_SCAN);
        }
    }

    @Override
    public void onSupplicantError() {
        // Errors outside the connect state are ignored.
        if (state == WifiState.connect) {// 连接失败
            handler.removeMessages(MSG_CONNECT_TIMEOUT);//取消连接超时
            WifiStatus wifiStatus = new WifiStatus();
            if (selectedResult != null) {
                WifiUtils.forgetNetwork(context, selectedResult.SSID);
            }
            wifiStatus.setStatus(WifiStatus.STATE_DISABLED);
            handleWifiEvent(wifiStatus);
            pauseScan();
        }
    }

    /**
     * Wraps the connected network into an enabled status so handleWifiEvent can compare its SSID.
     */
    @Override
    public void onConnected(WifiInfo info) {
        WifiStatus wifiStatus = new WifiStatus();
        wifiStatus.setWifiInfo(info);
        wifiStatus.setStatus(WifiStatus.STATE_ENABLED);
        handleWifiEvent(wifiStatus);
    }

    /**
     * Disconnects do not change the dialog.
     */
    @Override
    public void onDisconnected() {

    }

    /**
     * Sorts by signal level in descending order; levels are in dBm, so -40 comes before -70.
     */
    class ScanLevelComparator implements Comparator<ScanResult> {
        @Override
        public int compare(ScanResult lhs, ScanResult rhs) {
            if (lhs.level < rhs.level) {
                return 1;
            } else if (lhs.level > rhs.level) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public List<ScanResult> filterDroneResults(List<ScanResult> rawResult) {
        List<String> droneSSIDs = new ArrayList<String>();
        if (rawResult != null && rawResult.size() > 0) {
            // The clear happens only for a non-empty input, so an empty scan keeps the earlier
            // list.
            cachedResults.clear();
            // filter drone wifi result
            for (ScanResult result : rawResult) {
                // Prefix match on the SSID; networks without the prefix never reach the list.
                if (result.SSID.startsWith("MiDrone")) {
                    droneSSIDs.add(result.BSSID);
                    cachedResults.add(result);
                }
            }
        }
        // Returns the shared cachedResults instance, not a copy.
        return cachedResults;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancels a pending connection timeout so it cannot fire and forget the network after the
        // dialog is closed.
        handler.removeMessages(MSG_CONNECT_TIMEOUT);
        // The finish state makes onScanResults and updateViewForState ignore anything that arrives
        // later.
        state = WifiState.finish;
        anchorImage.setVisibility(View.GONE);//弹窗消失，记录位置的消失
        // Clearing the selection stops a late onConnected from matching the old network.
        selectedResult = null;
        connectInfo = null;
        if(callback!=null){
            callback.onDismissed();
        }
    }

    @Override
    public void show() {
        super.show();
        // A new adapter with no data is made on every show, so the list starts empty until the
        // next scan result.
        wifiAdapter = new WifiListAdapter(context, null);
        wifiAdapter.setListener(this);
        wifiListView.setAdapter(wifiAdapter);
        // Turns Wi-Fi on if it is off, since scanning needs it.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        //如果已经显示tip不重新扫描
        if(scanTipView.getVisibility() != View.VISIBLE){
            restartScan();
        }
        // The anchor image is shown while the dialog is showing and hidden again in dismiss().
        anchorImage.setVisibility(View.VISIBLE);//根据弹窗是否显示来显示或隐藏记录位置
        tipText.setText(R.string.wifi_scan);
        tipText.setVisibility(View.VISIBLE);
        if(callback!=null){
            callback.onShown();
        }
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    /**
     * States driven by user actions and Wi-Fi events; finish is set only by dismiss() and stops
     * view updates.
     */
    private enum WifiState {
        scanWiFi,
        connect,
        normal,
        connectFail,
        incorrect,
        scanOutTime,
        finish;
    }

    /**
     * onShown is called at the end of show() and onDismissed at the end of dismiss().
     */
    public interface ScanCallback2 {
        public void onShown();

        public void onDismissed();
    }

}
