/*
 * Configures a given WebView and loads one URL into it. initWebView sets the scroll style, then
 * the settings, then the clients, and only then loads the page, so the first request already uses
 * the chosen cache mode. setCacheMode can change that mode later. cacheType goes straight to
 * WebSettings.setCacheMode, so it is expected to be one of the WebSettings LOAD_* constants.
 */
package com.obrabex.apps.guimiquan.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrabex.libs.common.util.SwitchLogger;

public class WebViewSetting {
	private static final String LOG_TAG = WebViewSetting.class.getSimpleName();
	
	private Context _context;
	private String _url;
	private WebView _webView;
	
	public WebViewSetting(Context context, WebView webView, String url) {
		_context = context;
		_webView = webView;
		_url = url;
	}
	
	public void initWebView(int cacheType) {
		_webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
				
		initWebViewSetting(cacheType);
		initWebViewClient();
		loadUrl(_url);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebViewSetting(int cacheType) {
		if(_webView == null) {
			// never happen(?)
			return;
		}
		
		WebSettings webSettings = _webView.getSettings();
		if(webSettings == null) {
			// never happen(?)
			return;
		}
		
		webSettings.setRenderPriority(RenderPriority.HIGH);  

        webSettings.setJavaScriptEnabled(true);														// 支持js
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);						// 支持通过js打开新窗口
        webSettings.setDatabaseEnabled(true);														// 启用数据库
        // Database and app-cache files live in private app directories named "database" and
        // "cache"; getDir creates them if they are missing.
        webSettings.setDatabasePath(_context.getDir("database", Context.MODE_PRIVATE).getPath());	// 设置数据库路径
        webSettings.setDomStorageEnabled(true);														// 启用DOM Storage
        // 1024 × 1024 × 100 = 104857600 bytes, that is, 100 MB.
        webSettings.setAppCacheMaxSize(1024*1024*100); 												// 单位Bytes
        webSettings.setAppCachePath(_context.getDir("cache", Context.MODE_PRIVATE).getPath());		// 设置缓存路径
        webSettings.setAllowFileAccess(true); 														
        webSettings.setAppCacheEnabled(true); 
        webSettings.setCacheMode(cacheType);
        webSettings.setBuiltInZoomControls(true);

        WebSettings.ZoomDensity defaultDensity = ZoomDensity.MEDIUM;
        
        int density = _context.getResources().getDisplayMetrics().densityDpi;
        // Picks the default zoom from screen density: 240 dpi gives FAR, 160 gives MEDIUM and 120
        // gives CLOSE. Any other density, such as 320 or 480, keeps the MEDIUM set above.
        switch(density) {
        case 240:
        	defaultDensity = ZoomDensity.FAR;
        	break;
        case 160:
        	defaultDensity = ZoomDensity.MEDIUM;
        	break;
        case 120:
        	defaultDensity = ZoomDensity.CLOSE;
        	break;
        }
        webSettings.setDefaultZoom(defaultDensity);
	}
	
	private void initWebViewClient() {
		_webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

		});
		// Installing a WebViewClient keeps link navigation inside this WebView rather than handing
		// it to an external browser; both overrides here only call the superclass.
		_webView.setWebViewClient(new WebViewClient() {

			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}
		});
	}
	
	private void loadUrl(String url) {
		SwitchLogger.d(LOG_TAG, "_webView.loadUrl, url=" + url);
		_webView.loadUrl(url);
	}
	
	public void setCacheMode(int cacheType) {
		WebSettings webSettings = _webView.getSettings();
		webSettings.setCacheMode(cacheType);
	}
}
