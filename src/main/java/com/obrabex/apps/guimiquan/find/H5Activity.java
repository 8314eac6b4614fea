/*
 * Shows a web page in a WebView, with a back button, a refresh button and a loading/error tips
 * view, for a url and title passed in the intent. onCreate reads the extras into static fields,
 * then initView builds the WebView, prefixing relative urls with ServerCfg.HOST, and registers
 * clients whose callbacks switch between the tips view and the page. Page scripts reach an
 * AllJavaScriptInterface registered as "Life" that holds _handler; its message codes set the login
 * and back-handling flags, reload without cache, or hide the refresh button. A login flag set this
 * way is consumed in onResume, which pushes account and app info into the page's
 * WebviewBridge.activate.
 */
package com.obrabex.apps.guimiquan.find;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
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
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.download.FileLoader;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.util.GmqUtil;
import com.obrabex.libs.accountSystem.Account;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.ActivityUtil;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class H5Activity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = H5Activity.class.getSimpleName();

	/**
	 * Intent extra keys; initData finishes the activity unless both are present.
	 */
	public static String INTENT_URL = "url";
	public static String INTENT_TITLE = "title";


	/**
	 * Static, so the url and title are shared by every instance of this class and outlive the
	 * activity that set them.
	 */
	protected static String _url = null;
	protected static String _titleName = null;

	protected PageDataTipsViewBusiness _pageDataTipsViewBusiness;

	private ImageButton _backBtn;
	private ImageButton _refreshBtn;
	private TextView _title;
	private WebView _webView;
	private WebViewSetting _setting;
	/**
	 * Set by message 0 and cleared by onResume once the login info has been sent to the page.
	 */
	private boolean _isLoginCallback = false;
	private ShareController _shareController;
	/**
	 * When true, the back key and back button close the activity; when false they are passed to
	 * the page's App.TriggerBack() instead.
	 */
	protected boolean _isTakeOverBack = true;
	/**
	 * Stays false until a load first reaches 100% progress; until then any load error finishes the
	 * activity.
	 */
	private boolean _isInited = false;
	/**
	 * Records an error during the current load so that onProgressChanged shows the error view; it
	 * is reset at 100%.
	 */
	private boolean _isError = false;


	@SuppressLint("HandlerLeak")
	protected Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			// login callback from the page
			case 0:
				_isLoginCallback = true;
				break;
			case 1:
				_isTakeOverBack = true;
				break;
			case 2:
				_isTakeOverBack = false;
				break;
			// reload without cache
			case 3:
				// Age 0 prunes every cache file last modified before now. The WebView is then
				// switched to LOAD_NO_CACHE before reloading, so the reload does not reuse cached
				// content.
				clearCache(H5Activity.this,0);
				if (_webView != null) {
					_setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
					showLoading();
					_webView.reload();
				}
				break;

			// hide the refresh button
			case 4:
				if(_refreshBtn != null){
					_refreshBtn.setVisibility(View.GONE);
				}
				break;

			default:
				break;
			}
		}
	};



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_h5_view);
		initData();
		initDataTips();
		// Connectivity decides the mode value passed to WebViewSetting.initWebView: -1 when online
		// and 1 when offline.
		if (NetUtil.isConnected(this)) {
			init(-1, _url);
		} else {
			init(1, _url);
		}
	}


	protected void initDataTips() {
		View pageDataTipsView = findViewById(R.id.data_layout_tips_view);
		try {
			// If the tips view cannot be built, the field stays null and showLoading, showError
			// and hideLoading all return without doing anything.
			_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(pageDataTipsView);
			_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				@Override
				public void onAction() {
					_handler.sendEmptyMessage(3);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void showLoading() {
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		_pageDataTipsViewBusiness.showLoading();
	}


	private void showDataView() {
		hideLoading();
		_webView.setVisibility(View.VISIBLE);
	}


	private void showError() {
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		// The WebView is hidden so that the error tips take its place.
		_webView.setVisibility(View.GONE);
		_pageDataTipsViewBusiness.showError();
	}


	protected void hideLoading() {
		if (_pageDataTipsViewBusiness == null) {
			return;
		}
		_pageDataTipsViewBusiness.hide();
	}


	private void init(final int webViewSetting, final String url) {
		// The loading tips stay up until onProgressChanged reaches 100.
		showLoading();
		
		initView(webViewSetting, url);
		
	}

	@SuppressLint("JavascriptInterface")
	protected void initView(final int webViewSetting, final String url) {
		_backBtn = (ImageButton) findViewById(R.id.other_activity_back_btn);
		_refreshBtn = (ImageButton)findViewById(R.id.other_activity_refresh_btn);
		_title = (TextView) findViewById(R.id.other_activity_title);
		_webView = (WebView) findViewById(R.id.h5_activity_content);

		_shareController = new ShareController(this, "H5_Activity");
		if (null != url) {
			String compleUrl = url;
			// Urls without an http or https scheme are treated as paths on ServerCfg.HOST, e.g.
			// "/my_integral.html?x=1" becomes ServerCfg.HOST + "/my_integral.html?x=1".
			if (!compleUrl.startsWith("http://")
					&& !compleUrl.startsWith("https://")) {
				compleUrl = ServerCfg.HOST + url;
			}
			_setting = new WebViewSetting(this, _webView, compleUrl);
			_setting.initWebView(webViewSetting);
			AllJavaScriptInterface ajsi = new AllJavaScriptInterface(this,
					_webView, _shareController, _handler);
			// Page scripts see ajsi under the name Life; it shares _handler and _shareController
			// with this activity.
			_webView.addJavascriptInterface(ajsi, "Life");
			_webView.getSettings().setBuiltInZoomControls(false);
			_webView.setWebViewClient(new WebViewClient() {

				@Override
				public void onLoadResource(WebView view, String url) {
					SwitchLogger.d(TAG, "onLoadResource, url=" + url);
					super.onLoadResource(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					SwitchLogger.d(TAG, "onPageFinished, url=" + url);
					super.onPageFinished(view, url);
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					SwitchLogger.d(TAG, "onPageStarted, url=" + url);
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					SwitchLogger.d(TAG, "onReceivedError, errorCode=" + errorCode + 
							",desc=" + description + ",failingUrl=" + failingUrl);
					_isError = true;
					// -2 and -6 are WebViewClient.ERROR_HOST_LOOKUP and ERROR_CONNECT. Only these
					// two hide the page at once and get their own tip; other codes get the generic
					// web_failed_to_open tip.
					if(errorCode == -2 || errorCode == -6) {
						_webView.setVisibility(View.GONE);
					} 
					switch(errorCode) {
						case -6:
							Tip.show(H5Activity.this,"连接服务器错误，请确保网络正常~");
							break;
						case -2:
							Tip.show(H5Activity.this,"域名无法解析，请确保网络正常~");
							break;
						default:
							Tip.show(H5Activity.this, R.string.web_failed_to_open);
							break;
					}
					
					super.onReceivedError(view, errorCode, description,
							failingUrl);
					// Before the first complete load, any error closes the activity; e.g. a host
					// lookup failure at launch shows its tip and then finishes. After that, the
					// 100% callback shows the error view instead.
					if (!_isInited) {
						finish();
					}
				}

			});
			_webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int progress) {
					SwitchLogger.e(TAG, "progress:" + progress);
					super.onProgressChanged(view, progress);
					// Only the 100% callback switches views: with no error since the last
					// completion it shows the page, otherwise the error view. Both paths reset
					// _isError and mark the activity initialised.
					if (progress == 100) {
						if(!_isError) {
							SwitchLogger.d(TAG, "progress 100, showDataView");
							String title = view.getTitle();
							// A title that is null or contains ".com" is ignored, so the intent's
							// title or an earlier page title stays in place.
							if(null != title && !title.contains(".com")) {
								_titleName = title;
							}
							_title.setText(_titleName);
							showDataView();
						} else {
							SwitchLogger.d(TAG, "progress 100, showError");
							showError();
						}
						_isError = false;
						_isInited = true;
					}
				}

			});
			_webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					downLoad(url);
				}
			});

			    // Album detail pages keep the refresh button INVISIBLE, which still reserves its
			    // layout space, unlike GONE.
			    if (null!=compleUrl&&compleUrl.contains("/album_detail.html?id=")) {
		    		_refreshBtn.setVisibility(View.INVISIBLE);	
				}
			_backBtn.setOnClickListener(this);
			_refreshBtn.setOnClickListener(this);
			_title.setText(_titleName);
		} else {
			// Without a url there is nothing to load, so the activity closes with the generic
			// failure tip.
			finish();
			Tip.show(this, R.string.web_failed_to_open);
		}
	}

	private void initData() {
		// A missing extra finishes the activity, but onCreate still goes on to init with whatever
		// _url holds.
		if (!getIntent().hasExtra(INTENT_URL)
				|| !getIntent().hasExtra(INTENT_TITLE)) {
			finish();
			Tip.show(this, R.string.web_failed_to_open);
			return;
		}
		_url = getIntent().getExtras().getString(INTENT_URL);
		_titleName = getIntent().getExtras().getString(INTENT_TITLE);
		SwitchLogger.d(TAG, "load url:" + _url + ",title name:" + _titleName);
	}


	protected void downLoad(String url) {
		if(TextUtils.isEmpty(url)) {
			return;
		}
		FileLoader.openUrl(this, url);
	}

	private boolean isTrustedPage() {
		// Compares the host of the page now shown with the host of ServerCfg.HOST and then with
		// the host of the launch url. A null WebView, a null url or a url without a host gives
		// false.
		String current = _webView == null ? null : _webView.getUrl();
		String host = current == null ? null : Uri.parse(current).getHost();
		if (host == null) {
			return false;
		}
		if (host.equalsIgnoreCase(Uri.parse(ServerCfg.HOST).getHost())) {
			return true;
		}
		return _url != null && host.equalsIgnoreCase(Uri.parse(_url).getHost());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs once per login callback. The user map stays empty unless the account is logged on
		// and isTrustedPage returns true, in which case the page receives the app info only.
		if (_isLoginCallback) {
			_isLoginCallback = false;
			Account account = LoginBusiness.getInstance().getAccount();
			Map<String, String> user = new HashMap<String, String>();
			Map<String, String> app = new HashMap<String, String>();

			Object installChannel = ActivityUtil.getMetaValue(this,
					"InstallChannel");
			app.put("app", "" + installChannel);
			app.put("host", ServerCfg.HOST);
			if (account.isLogon() && isTrustedPage()) {
				// 存入认证码
				user.put("auth", account.getAuth());
				user.put("pauth", account.getPauth());
				user.put("uId", account.getUid());
			}
			// Both maps are serialised by loginInfoToJsonStr and passed as the argument to the
			// page's WebviewBridge.activate.
			_webView.loadUrl("javascript:"
					+ "WebviewBridge"
					+ "."
					+ "activate"
					+ "("
					+ AllJavaScriptInterface.loginInfoToJsonStr(
							"user", user,
							"app", app) + ")");
		}

	}
    /**
     * Deletes every file and directory under dir, at any depth, whose last-modified time is more
     * than numDays days before now, and returns how many deletions succeeded. Subdirectories are
     * cleared first, so a directory is counted only if its own delete succeeds. Any exception,
     * including a null listFiles result, is logged and the count so far is returned.
     */
    static int clearCacheFolder(final File dir, final int numDays) {
        int deletedFiles = 0;
        if (dir!= null && dir.isDirectory()) {
            try {
                for (File child:dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, numDays);
                    }
                    // With numDays 0 the cutoff is the current time, so almost every file
                    // qualifies; with 2 the cutoff is now minus 172800000 ms. The product is
                    // computed as a long because DAY_IN_MILLIS is a long.
                    if (child.lastModified() < new Date().getTime() - numDays * DateUtils.DAY_IN_MILLIS) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch(Exception e) {
                Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    public static void clearCache(final Context context, final int maxCacheAgeDays) {
        Log.i(TAG, String.format("Starting cache prune, deleting files older than %d days", maxCacheAgeDays));
        int numFilesDeleted = 0;
        numFilesDeleted = clearCacheFolder(context.getCacheDir(), maxCacheAgeDays);
        Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numFilesDeleted));
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			SwitchLogger.d(TAG, "click back button");
			// With takeover off, the back key is consumed and handed to the page instead of
			// closing the activity.
			if (!_isTakeOverBack) {
				_webView.loadUrl("javascript:App.TriggerBack()");
				return true;
			}
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		SwitchLogger.d(TAG, "requestCode:" + requestCode + ",resultCode:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		// Request code 4614 triggers a no-cache reload only when the launch url is a my_integral
		// page.
		case 4614:
			if(_url.contains("/my_integral.html?")) {
				_handler.sendEmptyMessage(3);
			}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The soft keyboard is hidden through GmqUtil, with _title as the view it works from, so
		// it does not linger while the activity is paused.
		GmqUtil.hideSoftInput(this, _title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(_webView != null) {
			_webView.stopLoading();
		}
		hideLoading();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other_activity_back_btn:
			// When offline with the page hidden, the activity finishes here. The takeover check
			// below still runs, so with takeover off App.TriggerBack() is also called.
			if (!NetUtil.isConnected(this) && _webView.getVisibility() == View.GONE) {
				finish();
			}
			if(_isTakeOverBack) {
				finish();
			} else {
				_webView.loadUrl("javascript:App.TriggerBack()");
			}
			break;
		case R.id.other_activity_refresh_btn:
				// Refresh goes through the same no-cache reload as the retry action.
				_handler.sendEmptyMessage(3);
			break;

		default:
			break;
		}
	}

}
