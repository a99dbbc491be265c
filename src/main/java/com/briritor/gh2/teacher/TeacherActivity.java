/*
 * Shows a web guide page in a WebView and keeps it in step with connectivity. When offline, a
 * network panel replaces the page; when online, the guide URL loads the first time and reloads
 * after that. The network state arrives from three places: the check in onResume, EventBus
 * netEvent on the main thread, and a ConnectivityManager callback on API 21 and up. All three
 * write the shared networkAvailable flag, and the callback hands view work to handler. onDestroy
 * undoes the EventBus registration and the callback, then tears down the WebView.
 */
package com.briritor.gh2.teacher;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConfig;
import com.briritor.gh2.base.BaseGHTwoActivity;
import com.briritor.gh2.event.KeyValuePair;
import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.utils.NetworkUtils;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.receiver.NetworkStateReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TeacherActivity extends BaseGHTwoActivity implements View.OnClickListener {

    /**
     * Set to null in onDestroy. The handler checks for null so that late messages do nothing.
     */
    WebView webView;

    WebSettings webSettings;

    private Button refreshButton;

    private ImageButton backButton;

    private View netLayout;

    private RelativeLayout titleLayout;

    private TextView titleView;

    private View progressLayout;

    /**
     * Read once, when the activity is constructed.
     */
    private final String guideUrl = ComonStaticURL.getGuideBookUrl();

    /**
     * Last known network state. netEvent changes the views only when a new state differs from it.
     */
    private boolean networkAvailable = false;

    /**
     * The what codes that handleMessage switches on.
     */
    private final int msgReload = 1;
    private final int msgShowNetLayout = 2;
    private final int msgShowTitle = 3;

    /**
     * Non-null means a callback is registered. This stops a second registration on later resumes
     * and tells onDestroy what to release.
     */
    private ConnectivityManager.NetworkCallback networkCallback;

    @Override
    protected void initData() {
        StatusBarUtils.initStatusBar(this);
    }

    @Override
    protected void initWidget() {
        EventBus.getDefault().register(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initView() {
        webView = findViewById(R.id.webView);

        webSettings = webView.getSettings();

        // Script is needed for the object added below, which page script can reach under the name
        // "fm".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        //隐藏原生的缩放控件
        webSettings.setDisplayZoomControls(false);
        //设置是否处理缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //设置是否允许访问本地的文件
        webSettings.setAllowFileAccess(true);
        //是否允许WebView使用JavaScript open windows
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否加载图片,我们设为true
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content settings exist only from API 21.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.addJavascriptInterface(new JsBridge(this), "fm");

        refreshButton = findViewById(R.id.refresh_btn);

        netLayout = findViewById(R.id.net_layout);

        //设置点击事件
        refreshButton.setOnClickListener(this);

        backButton = findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        titleLayout = findViewById(R.id.title_layout);

        // Despite its name, w holds the screen height. With a height of 1920, m2 is 18; with 2400,
        // it is 43200/1920, which truncates to 22. The title's top margin is the status bar height
        // plus m2.
        int w = getResources().getDisplayMetrics().heightPixels;
        int m = StatusBarUtils.getStatusBarHeight(this);
        int m2 = w * 18 / 1920;

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        params2.setMargins(0, m + m2, 0, 0);

        titleView = findViewById(R.id.title_tv);
        progressLayout = findViewById(R.id.progress_layout);
    }

    /**
     * 监听WebView跳转URL，并确认是否刷新WebView
     */
    @Override
    public void initListener() {
        //进行WebView的监听
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Shows the progress panel on each navigation and keeps the default loading
                // decision.
                progressLayout.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, url);
            }

            // The request-based overload is called from API 24, and the string overload on older
            // versions, so both show the panel.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                progressLayout.setVisibility(View.VISIBLE);
                return super.shouldOverrideUrlLoading(view, request);
            }

            /**
             * 网页加载结束时调用
             * @param view
             * @param url
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A finished page hides both panels, shows the WebView again and takes the page
                // title for the header.
                progressLayout.setVisibility(View.GONE);
                netLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                titleView.setText(webView.getTitle());
            }

            /**
             * 网页加载出错时调用
             * @param view
             * @param handler
             * @param error
             */
            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

        //进行监听
        webView.setWebChromeClient(new WebChromeClient() {
            /**
             * 获取网页页面加载进度
             * @param view
             * @param newProgress
             */
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The progress panel hides only at 100 and shows again for any lower value.
                if (newProgress == 100) {
                    progressLayout.setVisibility(View.GONE);
                } else {
                    progressLayout.setVisibility(View.VISIBLE);
                }
            }

        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Connectivity is checked again on every resume.
        if (!NetworkUtils.isNetworkConnected(this)) {
            networkAvailable = false;
            netLayout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            networkAvailable = true;
            netLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);

            //加载URL地址
            if (webView.getUrl() == null || "".equals(webView.getUrl())) {
                webView.loadUrl(guideUrl);
            } else {
                webView.reload();
            }

            // One network callback is requested on the first online resume from API 21 and released
            // in onDestroy. Its methods run off the main thread, so they only post to handler
            // instead of touching views.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null && networkCallback == null) {
                    networkCallback = new ConnectivityManager.NetworkCallback() {
                        @Override
                        public void onAvailable(Network network) {
                            super.onAvailable(network);
                            // Runs on a connectivity thread: it sets the flag directly but leaves
                            // all view work to the handler.
                            networkAvailable = true;
                            if (webView != null) {
                                handler.sendEmptyMessage(msgReload);
                            }
                        }

                        @Override
                        public void onLost(Network network) {
                            super.onLost(network);
                            networkAvailable = false;
                            if (webView != null) {
                                handler.sendEmptyMessage(msgShowNetLayout);
                            }
                        }
                    };
                    // Uses a default NetworkRequest, so availability or loss of the network it
                    // tracks triggers these callbacks.
                    cm.requestNetwork(new NetworkRequest.Builder().build(), networkCallback);
                }
            }
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.teacher_layout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void netEvent(KeyValuePair<NetworkStateReceiver.NetworkState> keyValuePair) {
        // Only events under noMobileNetKey are handled. None and any unknown state count as
        // offline, and Mobile and Wifi count as online.
        if (AppConfig.noMobileNetKey.equals(keyValuePair.getKey())) {
            NetworkStateReceiver.NetworkState networkState = keyValuePair.getValue();
            boolean networkAvailable = false;

            if (networkState == NetworkStateReceiver.NetworkState.None) {
                networkAvailable = false;
            } else if (networkState == NetworkStateReceiver.NetworkState.Mobile || networkState == NetworkStateReceiver.NetworkState.Wifi) {
                networkAvailable = true;
            } else {
                networkAvailable = false;
            }
            // Acts only on a change. For example, with the flag true, a Wifi event does nothing,
            // while a None event shows the network panel.
            if (networkAvailable != TeacherActivity.this.networkAvailable) {
                TeacherActivity.this.networkAvailable = networkAvailable;
                if (!TeacherActivity.this.networkAvailable) {
                    netLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                } else {
                    //加载URL地址
                    if (webView.getUrl() == null || "".equals(webView.getUrl())) {
                        // Coming back online only loads or reloads the page. The WebView becomes
                        // visible again when onPageFinished runs.
                        webView.loadUrl(guideUrl);
                    } else {
                        webView.reload();
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);

        // Releases the callback that onResume registered. Clearing the field matches the null
        // check used there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }

        //先从父控件中移除webView再销毁
        if (webView != null) {
            // Loads a blank page and clears the history before detaching and destroying the view.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            // After this, any handler message still queued returns early.
            webView = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.refresh_btn) {
            if (!NetworkUtils.isNetworkConnected(this)) {
                // Offline, a tap hides the title, and msgShowTitle restores it 200 ms later;
                // nothing is loaded.
                titleView.setVisibility(View.GONE);
                handler.sendEmptyMessageDelayed(msgShowTitle, 200);
            } else {
                if (webView.getUrl() == null || "".equals(webView.getUrl())) {
                    webView.loadUrl(guideUrl);
                } else {
                    webView.reload();
                }
                // Online, the WebView is made visible right away, without waiting for the page to
                // finish loading.
                webView.setVisibility(View.VISIBLE);
            }
        } else if (view.getId() == R.id.back_btn) {
            // Moves back through the history only when there is history and a connection.
            // Otherwise the activity closes.
            if (webView.canGoBack() && NetworkUtils.isNetworkConnected(this)) {
                webView.goBack();
            } else {
                finish();
            }
        }
    }

    /**
     * Built without a Looper, so it uses the looper of the thread that constructs the activity,
     * where handleMessage then runs.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (webView == null) {
                return;
            }
            switch (msg.what) {
                case msgReload:
                    // Uses the same first-load-or-reload rule as onResume.
                    if (webView.getUrl() == null || "".equals(webView.getUrl())) {
                        webView.loadUrl(guideUrl);
                    } else {
                        webView.reload();
                    }
                    break;
                case msgShowNetLayout:
                    netLayout.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    break;
                case msgShowTitle:
                    titleView.setVisibility(View.VISIBLE);
                    break;
            }
        }

    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key only when it moves back in the page history. In every other case
        // the base class handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack() && NetworkUtils.isNetworkConnected(this)) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
