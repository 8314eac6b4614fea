/*
 * Hosts a web page in a WebView under a title bar with back and refresh buttons. onCreate reads
 * url and title from the launch Intent, then wires the WebView to H5PageLoader, to the JavaScript
 * bridge exposed as Life, and to custom web, chrome and download clients. The back key either
 * walks the WebView history or, when nativeBackEnabled is false, hands the decision to the page's
 * script. A static helper also prunes cache files by age.
 */
package com.elrara.dsp.dtdsp.util.h5;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrara.dsp.dtdsp.R;
import com.elrara.dsp.dtdsp.util.Logger;
import com.elrara.dsp.dtdsp.util.NetworkUtil;
import com.elrara.dsp.dtdsp.util.ToastUtil;
import com.elrara.dsp.dtdsp.util.download.ApkDownloader;

import java.io.File;
import java.util.Date;

public class DspH5Activity extends Activity implements View.OnClickListener {
	WebView webView;
	H5PageLoader bridge;
	/**
	 * url and title are static, so every instance shares them and each launch that carries both
	 * extras overwrites them.
	 */
	protected static String url;
	protected static String title;
	static final String TAG = DspH5Activity.class.getSimpleName();
	ImageButton refreshButton;
	TextView titleView;
	private View backButton;
	protected boolean nativeBackEnabled = true;
	ProgressBar progressBar;
	boolean hasError = false;
    @SuppressLint("HandlerLeak")
	protected Handler handler = new H5Handler(this);

    /**
     * parseIntentExtras accepts the launch only when both the url and the title extra are present.
     */
    public static void start(Context context, String _url, String _title) {
        Intent intent = new Intent(context, DspH5Activity.class);
        intent.putExtra("url", _url);
        intent.putExtra("title", _title);
        context.startActivity(intent);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dt_h5);
		parseIntentExtras();

		// Both branches set up the page; only the flag passed to H5PageLoader.load differs, -1
		// when a network is connected and 1 otherwise.
		if (NetworkUtil.isNetworkConnected(this)) {
            applyNetworkState(-1, url);
		} else {
            applyNetworkState(1, url);
		}

	}

	final void showWebView() {
        webView.setVisibility(View.VISIBLE);
	}

	private void applyNetworkState(int base, String url) {
    	setupWebView(base, url);
	}

	@SuppressWarnings("deprecation")
	private void setupWebView(int base, String url) {
		backButton = findViewById(R.id.dt_h5_title_btn_back);
		refreshButton = (ImageButton) findViewById(R.id.dt_h5_title_btn_refresh);
		titleView = (TextView) findViewById(R.id.dt_h5_title_txt);
		webView = (WebView) findViewById(R.id.dt_h5_webview);
		progressBar = (ProgressBar) findViewById(R.id.dt_h5_progress_bar);
		// When url is null the activity finishes and shows the network toast without wiring the
		// loader, bridge or listeners.
		if (url != null) {
			bridge = new H5PageLoader(this, this.webView, url);
			bridge.load(base);
			AllJavaScriptInterface ajsi = new AllJavaScriptInterface(this,
					webView, handler);
			// Page script reaches AllJavaScriptInterface through the global name Life, and its
			// tasks act on this activity, this WebView and this handler.
			webView.addJavascriptInterface(ajsi, "Life");

            webView.getSettings().setBuiltInZoomControls(false);

			webView.setWebViewClient(new H5WebViewClient(this));

			webView.setWebChromeClient(new H5WebChromeClient(this));

			webView.setDownloadListener(new H5DownloadListener(this));

			backButton.setOnClickListener(this);
			refreshButton.setOnClickListener(this);
			titleView.setText(title);
		} else {
			finish();
			ToastUtil.showToast(this, "网络不给力，快检查下你的网络吧");
		}
	}



	private void parseIntentExtras() {
		Intent intent = getIntent();
		if (intent.hasExtra("url") && intent.hasExtra("title")) {
			url = getIntent().getExtras().getString("url");
			if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
				url = "http://" + url;
			}
			title = getIntent().getExtras().getString("title");
			
			Logger.debug(TAG, "load url:" + url + ",title name:" + title);
		} else {
			// finish() does not end onCreate, which still goes on into setupWebView with whatever
			// static url is currently set.
			finish();
			ToastUtil.showToast(this, "网络不给力，快检查下你的网络吧");
		}
	}

	protected void openLink(String url) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ApkDownloader.openInBrowser(this, url);
	}

	/**
	 * Walks the tree depth first, handling children before testing the directory itself. A
	 * directory emptied by the recursion can therefore also be deleted and counted; File.delete
	 * fails on a non-empty one.
	 */
	static int deleteOldFiles(File file, int days) {
		int deletedFiles = 0;
		if (file == null || !file.isDirectory()) {
			return deletedFiles;
		}
		try {

			for (File child : file.listFiles()) {
				if (child.isDirectory()) {
					deletedFiles += deleteOldFiles(child, days);
				}
				// The cutoff is days times 86,400,000 ms before now, so days = 7 removes entries
				// last modified more than 604,800,000 ms ago.
				if (child.lastModified() < new Date().getTime() - days
						* (1000L * 60 * 60 * 24)) {
					if (child.delete()) {
						deletedFiles++;
					}
				}
			}
		} catch (Exception e) {
			// A null result from listFiles or a security error ends up here, and the count
			// gathered so far is still returned.
			Log.e(TAG, String.format("Failed to clean the cache, error %s",
					e.getMessage()));
		}
		return deletedFiles;
	}

	public static void pruneCache(Context context, int days) {
		Log.i(TAG,
				String.format(
						"Starting cache prune, deleting files older than %d days",
						days));
		int deletedCount = deleteOldFiles(context.getCacheDir(), days);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", deletedCount));
	}

	/**
	 * The back key is always consumed. With nativeBackEnabled false the page's App.TriggerBack()
	 * script runs; otherwise the WebView history is popped or the activity finishes.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.debug(TAG, ("click back button"));
			if (!nativeBackEnabled) {
				webView.loadUrl("javascript:App.TriggerBack()");
				return true;
			}
			goBackOrFinish();
			return true;

		}
		return super.onKeyDown(keyCode, event);
	}

    @Override
    protected void onPause() {
        super.onPause();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null)
			webView.stopLoading();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dt_h5_title_btn_back) {
			goBackOrFinish();
		} else if (id == R.id.dt_h5_title_btn_refresh) {
			// Refresh is sent to H5Handler as MSG_REFRESH rather than reloading the page here.
			handler.sendEmptyMessage(H5Handler.MSG_REFRESH);
		}
	}

	private void goBackOrFinish() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
