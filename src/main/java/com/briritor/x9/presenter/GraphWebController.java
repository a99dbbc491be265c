/*
 * Hosts an off-screen WebView that loads a bundled HTML page, runs script code inside it and
 * passes the page's callbacks back to one Java listener. The constructor turns on JavaScript,
 * registers a GraphJsBridge and then loads the page. executeScript wraps code in an X9.execute
 * call. Events travel from the page to the bridge, then through an inner adapter, to whatever
 * GraphCallback setCallback last stored.
 */
package com.briritor.x9.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briritor.x9.contract.ControlView;
import com.google.blockly.utils.JavascriptUtil;

public class GraphWebController {

	private WebView webView;
	private GraphCallback callback;
	private final GraphJsBridge bridge;

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	public GraphWebController(Context context,ControlView  controlView) {
		webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true); // 启动JavaScript

		webView.setWebChromeClient(new WebChromeClient());

		if (Build.VERSION.SDK_INT >= 19) { // >= 4.4之后
			// 启动WebView的调试
			WebView.setWebContentsDebuggingEnabled(true);
		}

		bridge = new GraphJsBridge(context,controlView);
		// Script code in the page reaches the bridge's exposed methods through the global name
		// x9Callback.
		webView.addJavascriptInterface(bridge, "x9Callback");
		// Maps bridge events onto GraphCallback: a highlight becomes onResult, completion becomes
		// onReady, errors become onMessage and progress becomes onState. The first two are skipped
		// while no callback is set.
		bridge.setCallback(new GraphJsBridge.GraphCallback() {
			@Override
			public void onHighlight(String id, boolean on) {
				if (callback != null) {
					callback.onResult(id, on);
				}
			}

			@Override
			public void onComplete() {
				if (callback != null) {
					callback.onReady();
				}
			}

			@Override
			public void onJsError(String msg) {
				callback.onMessage(msg);
			}

			@Override
			public void onProgress(int index) {
				callback.onState(index);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});

		webView.loadUrl("file:///android_asset/graphic/x9implement.html");
	}

	public void executeScript(String code) {
		Log.i("X9GraphCode", code);
		// makeJsString turns the code into a quoted string literal, so it arrives as one argument
		// to X9.execute instead of being spliced in as raw script.
		String command = "X9.execute(" + JavascriptUtil.makeJsString(code) + ")";
		Log.i("X9GraphCode", command);
		webView.loadUrl("javascript:" + command);
	}

	public void setCallback(GraphCallback callback) {
		this.callback = callback;
	}

	public interface GraphCallback {

		void onResult(String blockId, boolean returnValue);

		void onReady();

		void onMessage(String msg);
		void onState(int arg);
	}
}
