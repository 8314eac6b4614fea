/*
 * Shows the agreement page at ServerCfg.HOST plus /static/duty.html in a WebView. The cache mode
 * depends on connectivity when the screen opens, and a JavaScript interface is exposed to the
 * page. A host lookup error swaps the WebView for a text view, and the back button finishes the
 * screen.
 */
package com.obrabex.apps.guimiquan.login;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.apps.guimiquan.common.WebViewSetting;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class RegisterAgreeActivity extends BaseActivity {

	private static final String TAG = RegisterAgreeActivity.class.getSimpleName();
	
	private WebView _webView;
	private TextView _textView;
	private ImageButton _backBtn;
	private WebViewSetting _setting;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_agree_activity);
		
		initView();
	}

	@SuppressLint("JavascriptInterface")
	private void initView() {
		_backBtn = (ImageButton)findViewById(R.id.register_agree_backBtn);
		_webView = (WebView)findViewById(R.id.register_agree_webView);
		_textView = (TextView)findViewById(R.id.register_agree_text);
		// WebViewSetting is handed the page URL here and loads it once initWebView is called with
		// a cache mode.
		_setting = new WebViewSetting(this, _webView, ServerCfg.HOST + "/static/duty.html");
		
		// Online, the page loads normally; offline, LOAD_CACHE_ELSE_NETWORK lets a previously
		// cached copy show.
		if(NetUtil.isConnected(this)){
			_setting.initWebView(WebSettings.LOAD_DEFAULT);
		}else{
			_setting.initWebView(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		
		AllJavaScriptInterface jsi = new AllJavaScriptInterface(this, _webView, null, null);
		// Page scripts reach the interface object under the name Life.
		_webView.addJavascriptInterface(jsi, "Life");
		_webView.getSettings().setBuiltInZoomControls(false);
		
		_backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		_webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onLoadResource(WebView view, String url) {
				// The load callbacks only log and then defer to the default WebViewClient
				// behaviour.
				SwitchLogger.d(TAG, "onLoadResource, url=" + url);
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				SwitchLogger.d(TAG, "onPageFinished, url=" + url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				SwitchLogger.d(TAG, "onPageStarted, url=" + url);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				SwitchLogger.d(TAG, "onPageStarted, errorCode=" + errorCode + ",desc=" + description + ",failingUrl=" + failingUrl);
				// Only ERROR_HOST_LOOKUP replaces the page with the fallback text; other errors
				// leave the WebView visible.
				if(errorCode == WebViewClient.ERROR_HOST_LOOKUP){
					_webView.setVisibility(View.GONE);
					_textView.setVisibility(View.VISIBLE);
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		_webView.stopLoading();
	}
	
}
