/*
 * Shows a FAQ web page under a title bar with a back button. initData builds the WebView and then
 * offsets the title bar below the status bar. The WebView is created in code with the application
 * context and added to a container layout, with JavaScript, DOM storage and caching turned off. A
 * loading dialog follows page progress until it reaches 100. onDestroy detaches and tears down the
 * WebView before the base class cleanup.
 */
package com.briritor.x9.ui.activity;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.host.ComonStaticURL;
import com.briritor.kernel.base.BaseActivity;
import com.briritor.kernel.percent.PercentRelativeLayout;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.kernel.utils.ScreenUtils2;
import com.briritor.kernel.utils.StatusBarUtils;
import com.briritor.widget.NetworkDialog;
import com.briritor.x9.R;

public class X9FaqWebActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private ImageView returnView;
    private  WebView webView;
    private  View titleBar;
    private  RelativeLayout webContainer;
    NetworkDialog loadingDialog;
    @Override
    protected void setStatusBarColor() {
        StatusBarUtils.applyStatusBar(this);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_x9_fqa_web_view;
    }

    @Override
    public void initData() {
        initWebView();
        // A status bar taller than 60 gives a top margin of marginStatus+60; otherwise the margin
        // is exactly statusBarHeight, so 48 gives a 48 margin.
        PercentRelativeLayout.PercentLayoutParams layoutParams = (PercentRelativeLayout.PercentLayoutParams) titleBar.getLayoutParams();
        if (statusBarHeight>60){
            int marginTop = statusBarHeight-60;
            layoutParams.setMargins(0, marginStatus+60, 0, 0);
            titleBar.setLayoutParams(layoutParams);
        }else {
            layoutParams.setMargins(0, statusBarHeight, 0, 0);
            titleBar.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void doTrans() {

    }


    private void initWebView(){
        titleBar = findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        returnView = (ImageView) findViewById(R.id.iv_return);
        titleView.setText(getString(R.string.x9_setting_fqa));
        FontUtils.applyFont(getAssets(),titleView);
        returnView.setOnClickListener(this);
        // Built with the application context and added by code, so onDestroy removes it from its
        // parent itself before destroying it.
        webView = new WebView(getApplicationContext());
        webContainer = (RelativeLayout) findViewById(R.id.rl_web_view);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.addView(webView, params);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        //设置适应Html5 的一些方法
        webView.getSettings().setUseWideViewPort(true);
        //设置可以访问文件
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setUseWideViewPort(true);
        //设置可以自动跳转和开启窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置持地化Geolocation
        webView.getSettings().setGeolocationEnabled(true);
        //是否启用了数据库。
        webView.getSettings()
                .setDatabaseEnabled(true);
        // Replaced further down by the progress-tracking client; only the last setWebChromeClient
        // call stays in effect.
        webView.setWebChromeClient(new WebChromeClient());
        //不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持https、http混合加载的问题
        if (Build.VERSION.SDK_INT >= 21) {
            // Lets https pages load http resources; the setting exists only from API 21.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        //设置WebView永远不会向外扩展
       webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        //滚动条不自动隐藏
        webView.setScrollbarFadingEnabled(false);
        //大屏幕时使用较小字号
        if (ScreenUtils2.getScreenHeight(this) >= 2000) {
            webView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
        }

        // Created before the progress callback below can first use it.
        loadingDialog=new NetworkDialog(mContext,com.briritor.sdk.R.style.network_load_progress_dialog,true);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // URLs starting with intent or youku are dropped: returning true stops the WebView
                // from loading them and nothing else opens them.
                if (url.startsWith("intent") || url.startsWith("youku")){
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(ComonStaticURL.getFaqUrl());
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress 100 dismisses the dialog and any lower value shows it if hidden. Both
                // are skipped once the activity is finishing, and exceptions from the dialog are
                // only logged. The cast assumes mContext is this activity.
                if(!(((X9FaqWebActivity)mContext).isFinishing())){
                    if (newProgress==100){
                        if (loadingDialog!=null){
                            try {
                                loadingDialog.dismiss();
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }else {
                        try {
                            if (!loadingDialog.isShowing()){
                                loadingDialog.show();
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
            // Teardown order: detach from the parent, stop loading, disable scripts, clear history
            // and cache, blank the page, then destroy. The field is nulled so nothing touches the
            // destroyed view, and the base onDestroy runs last.
            if (webView != null) {
                ViewParent parent = webView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.stopLoading();
                webView.getSettings().setJavaScriptEnabled(false);
                webView.clearHistory();
                webView.clearCache(true);
                webView.loadUrl("about:blank");
                webView.freeMemory();
                webView.pauseTimers();
                webView.clearView();
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
            super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Finishes only for the return icon and only once.
        if(v.getId() == R.id.iv_return&&!isFinishing()) finish();
    }
}
