/*
 * Shows one web page, taken from the intent's "url" extra, in a WebView with a back button, a
 * title bar that follows the page title, and a share button. The _isError flag tracks each load.
 * start() and reload() clear it and show the loading tip, and onReceivedError sets it when the
 * main document fails. After that, onProgressChanged or onPageFinished chooses between the error
 * view and the content. The page calls back through WebJsInterface, which fills _shareData so that
 * share() can build one content object per platform. File uploads return through onActivityResult,
 * and long-pressed images are saved through MediaDownloader.
 */
package com.obrabex.apps.guimiquan.find;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.business.PageDataTipsViewBusiness;
import com.obrabex.apps.guimiquan.dialog.GmqLoadingDialog;
import com.obrabex.apps.guimiquan.share.ShareController;
import com.obrabex.apps.guimiquan.share.ShareListener;
import com.obrabex.apps.guimiquan.share.content.BaseShareContent;
import com.obrabex.apps.guimiquan.share.content.CircleShareContent;
import com.obrabex.apps.guimiquan.share.content.GmqShareContent;
import com.obrabex.apps.guimiquan.share.content.QQShareContent;
import com.obrabex.apps.guimiquan.share.content.QZoneShareContent;
import com.obrabex.apps.guimiquan.share.content.SinaShareContent;
import com.obrabex.apps.guimiquan.share.content.WeixinShareContent;
import com.obrabex.apps.guimiquan.share.platform.SharePlatform;
import com.obrabex.apps.guimiquan.util.MediaDownloader;
import com.obrabex.libs.common.ui.DialogFactory;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

public class WebBrowserActivity extends BaseActivity {
	
	/**
	 * Holds the four share fields the page supplies for one platform. The constructor is
	 * package-private, so WebJsInterface builds these objects and addShareEntity stores them.
	 */
	public static class ShareEntity{
		private String _shareTitle;
		private String _shareContent;
		private String _shareImgUrl;
		private String _shareTargetUrl;
		ShareEntity(String shareTitle, String shareContent, String shareImgUrl, String shareTargetUrl){
			_shareTitle = shareTitle;
			_shareContent = shareContent;
			_shareImgUrl = shareImgUrl;
			_shareTargetUrl = shareTargetUrl;
		}
	}
	
	/**
	 * onCreate finishes at once if the url extra is null or empty, so callers must pass a
	 * non-empty url.
	 */
	public static final void start(Activity activity, String url){
		Intent intent = new Intent(activity, WebBrowserActivity.class);
		intent.putExtra("url", url);
		activity.startActivity(intent);
	}
	
	/**
	 * Keyed by platform name. addShareEntity accepts only the six names that share() reads, so a
	 * repeated name overwrites its entry and size() reaches 6 only when every platform has data.
	 */
	private Map<String, ShareEntity> _shareData = new HashMap<String, ShareEntity>();
	private WebView _webView;
	private TextView _titleTxt;
	private WebJsInterface _jsInterface;
	private String _url;
	/**
	 * Set by onReceivedError during a load and read in onPageFinished. It must be cleared before
	 * each new load so that an earlier failure does not hide the next page.
	 */
	private boolean _isError;
	
	protected PageDataTipsViewBusiness _pageDataTipsViewBusiness;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before setContentView, so no views or WebView are ever created when the url is
		// missing.
		if(!initData()){
			finish();
			return;
		}
		
		setContentView(R.layout.find_h5_web_browser);
		
		// Order matters. initPageTips must run before start() or the first loading tip is skipped,
		// and initWebView must run before start() because start() uses _webView.
		initTitleView();
		initPageTips();
		initWebView();
		
		start();
	}
	
	private boolean initData(){
		_url = getIntent().getStringExtra("url");
		if(TextUtils.isEmpty(_url)){
			return false;
		}
		
		return true;
	}
	
	private void start(){
		_isError = false;
		showLoading();
		_webView.loadUrl(_url);
	}
	
	/**
	 * Briefly sets a different user agent string and then restores the saved one, which still ends
	 * with the suffix that initWebView appended, before reloading the current page.
	 */
	private void reload(){
		_isError = false;
		showLoading();
		
		String userAgent = _webView.getSettings().getUserAgentString();
		_webView.getSettings().setUserAgentString(" obrabex_browser");
		_webView.getSettings().setUserAgentString(userAgent);
		_webView.reload();
	}
	
	/**
	 * The WebView stays hidden until showContent runs. That happens when progress passes 30 or
	 * when onPageFinished sees no error.
	 */
	private void showLoading(){
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showLoading();
		}
		_webView.setVisibility(View.GONE);
	}
	
	private void showError(){
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.showError();
		}
		_webView.setVisibility(View.GONE);
	}
	
	private void showContent(){
		if(_pageDataTipsViewBusiness != null){
			_pageDataTipsViewBusiness.hide();
		}
		_webView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1002 is the request code that every file chooser path in initWebView uses. On Lollipop
		// and later, with a pending array callback, the parsed result goes there. Otherwise the
		// single-Uri callback receives data.getData() for RESULT_OK with non-null data, or null in
		// every other case. Each callback is cleared after use, so the WebView gets one answer per
		// request.
		if(requestCode == 1002){
		    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && _filePathCallback != null) {
		    	_filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
		    	_filePathCallback = null;
		    	return;
		    }
		    if(mUploadMessage == null) {
		    	return;
		    }
		    Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
		    mUploadMessage.onReceiveValue(result);
		    mUploadMessage = null;
		    
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Walks back through WebView history first and closes the activity only when there is no
		// history left. The key event is always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public void back(){
		if(_webView.canGoBack()){
			_webView.goBack();
		}else{
			finish();
			
		}
	}
	
	private void initPageTips(){
		View view = this.findViewById(R.id._pageDataTipsView);
    	// If the constructor throws, the field stays null. The show methods then only toggle the
    	// WebView, and no retry action exists.
    	try{
    		_pageDataTipsViewBusiness = new PageDataTipsViewBusiness(view);
    		_pageDataTipsViewBusiness.setErrorActionCallBack(new PageDataTipsViewBusiness.CallBack() {
				
				@Override
				public void onAction() {
					// The error view's action button reruns the load through reload(), which
					// resets _isError and shows loading again.
					WebBrowserActivity.this.reload();
				}
			});
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	private void initTitleView(){
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});
		
		findViewById(R.id.top_menu).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				share();
			}
		});
		
		_titleTxt = (TextView)findViewById(R.id.title_txt);
	}
	
	private void share(){
		// only share once the page has supplied data for all six platforms
		if(this._shareData.size() < 6){
			return;
		}
		
		// Adds the GMQ platform to the board and registers content for all six names. Success and
		// failure are reported back to the page through _jsInterface, while cancel and click do
		// nothing.
		ShareController shareController = new ShareController(this, "");
		shareController.getSharePlatformConfig().addPlatform(SharePlatform.GMQ);
		shareController.setShareContent(getShareContent("gmq"));
		shareController.setShareContent(getShareContent("wx-timeline"));
		shareController.setShareContent(getShareContent("wx-chat"));
		shareController.setShareContent(getShareContent("qq"));
		shareController.setShareContent(getShareContent("qzone"));
		shareController.setShareContent(getShareContent("weibo"));
		shareController.setShareListener(new ShareListener(){
			@Override
			public void onShareSucc(SharePlatform platform) {
				_jsInterface.onShareSucc();
			}
			@Override
			public void onShareFail(SharePlatform platform) {
				_jsInterface.onShareFail();;
			}
			@Override
			public void onShareCancel(SharePlatform platform) {
				
			}
			@Override
			public void onShareClick(SharePlatform platform) {
				
			}
		});
		
		shareController.showShareBoard();
	}
	
	/**
	 * Requires a stored entity for the given name. A name outside the six cases returns null. The
	 * "gmq" case passes the constant 9 and the target url twice to its constructor. The weibo case
	 * also copies the description into setSinaContent.
	 */
	private BaseShareContent getShareContent(String platform){
		ShareEntity shareEntity = _shareData.get(platform);
		BaseShareContent shareContent = null;
		switch(platform){
		case "gmq":
			shareContent = new GmqShareContent(9, 
					shareEntity._shareTargetUrl, shareEntity._shareTitle, shareEntity._shareContent, shareEntity._shareImgUrl, shareEntity._shareTargetUrl);
			break;
		case "wx-timeline":
			shareContent = new CircleShareContent();
			shareContent.setTitle(shareEntity._shareTitle);
			shareContent.setContent(shareEntity._shareContent);
			shareContent.setTargetUrl(shareEntity._shareTargetUrl);
			shareContent.setImgUrl(shareEntity._shareImgUrl);
			break;
		case "wx-chat":
			shareContent = new WeixinShareContent();
			shareContent.setTitle(shareEntity._shareTitle);
			shareContent.setContent(shareEntity._shareContent);
			shareContent.setTargetUrl(shareEntity._shareTargetUrl);
			shareContent.setImgUrl(shareEntity._shareImgUrl);
			break;
		case "qq":
			shareContent = new QQShareContent();
			shareContent.setTitle(shareEntity._shareTitle);
			shareContent.setContent(shareEntity._shareContent);
			shareContent.setTargetUrl(shareEntity._shareTargetUrl);
			shareContent.setImgUrl(shareEntity._shareImgUrl);
			break;
		case "qzone":
			shareContent = new QZoneShareContent();
			shareContent.setTitle(shareEntity._shareTitle);
			shareContent.setContent(shareEntity._shareContent);
			shareContent.setTargetUrl(shareEntity._shareTargetUrl);
			shareContent.setImgUrl(shareEntity._shareImgUrl);
			break;
		case "weibo":
			shareContent = new SinaShareContent();
			shareContent.setTitle(shareEntity._shareTitle);
			shareContent.setContent(shareEntity._shareContent);
			shareContent.setTargetUrl(shareEntity._shareTargetUrl);
			shareContent.setImgUrl(shareEntity._shareImgUrl);
			((SinaShareContent)shareContent).setSinaContent(shareEntity._shareContent);
			break;
		default:
			break;
		}
		
		return shareContent;
	}
	
	/**
	 * Any other name is dropped without notice. platform must be non-null because equals is called
	 * on it.
	 */
	public void addShareEntity(String platform, ShareEntity entity){
		if(platform.equals("gmq") || platform.equals("wx-timeline") || platform.equals("qq") 
				|| platform.equals("qzone") || platform.equals("wx-chat") || platform.equals("weibo")){
			_shareData.put(platform, entity);
		}
	}
	
	private void initWebView(){
		_webView = (WebView)WebBrowserActivity.this.findViewById(R.id.web_view);
		// JavaScript must stay enabled, or the page cannot reach the "Android" bridge registered
		// below.
		_webView.getSettings().setJavaScriptEnabled(true);
		_webView.getSettings().setDatabaseEnabled(true);
		_webView.getSettings().setDomStorageEnabled(true);
		_webView.getSettings().setAllowFileAccess(true);
		_webView.getSettings().setAppCacheEnabled(true);
		_webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		_webView.getSettings().setBuiltInZoomControls(false);
		_webView.getSettings().setGeolocationEnabled(true);
		// Appends a marker to the default user agent. reload() later restores exactly this value.
		_webView.getSettings().setUserAgentString(_webView.getSettings().getUserAgentString()+" obrabex_browser");
		
		_jsInterface = new WebJsInterface(this, _webView);
		// Page scripts see this object as Android, and only its @JavascriptInterface methods are
		// callable from them.
		_webView.addJavascriptInterface(_jsInterface, "Android");

		_webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// Asks the user on every request. The third argument, false, means the answer is
				// not retained, so later requests from the same origin prompt again.
				new AlertDialog.Builder(WebBrowserActivity.this)
						.setMessage(origin + " 请求获取您的位置信息")
						.setCancelable(false)
						.setPositiveButton("允许", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, true, false);
							}
						})
						.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						})
						.show();
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				if(!TextUtils.isEmpty(title)){
					_titleTxt.setText(title);
				}
			}
			
			// Reveals the page once progress exceeds 30, before loading finishes. A later
			// main-document error still switches to the error view in onPageFinished.
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(!TextUtils.isEmpty(_webView.getTitle())){
					_titleTxt.setText(_webView.getTitle());
				}
				
				if(newProgress > 30){
					showContent();
				}
			}
			
			// Stores the array callback for onActivityResult and starts a chooser built from the
			// page's own parameters. Returning false tells the WebView that the request was not
			// handled.
			@TargetApi(Build.VERSION_CODES.LOLLIPOP)
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				if(!isFileSelectEnable()){
					return false;
				}
				
				_filePathCallback = filePathCallback;
				Intent intent = fileChooserParams.createIntent();
				startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1002);
				return true;
			}
			
		    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
		    	if(!isFileSelectEnable()){
		    		return;
		    	}
		    	
		    	mUploadMessage = uploadMsg;
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        i.setType("image/*");
		        WebBrowserActivity.this.startActivityForResult(Intent.createChooser(i, "File Chooser"), 1002);
		    }
		    
		    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
		    	if(!isFileSelectEnable()){
		    		return;
		    	}
		    	
		    	mUploadMessage = uploadMsg;
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        if(TextUtils.isEmpty(acceptType)){
		        	i.setType("image/*");
		        }else{
		        	i.setType(acceptType);
		        }
		        WebBrowserActivity.this.startActivityForResult(Intent.createChooser(i, "File Browser"), 1002);
		    }
		    
		    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		    	if(!isFileSelectEnable()){
		    		return;
		    	}

		    	mUploadMessage = uploadMsg;
		        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		        i.addCategory(Intent.CATEGORY_OPENABLE);
		        if(TextUtils.isEmpty(acceptType)){
		        	i.setType("image/*");
		        }else{
		        	i.setType(acceptType);
		        }
		        WebBrowserActivity.this.startActivityForResult(Intent.createChooser(i,"File Chooser"), 1002);
		    }
			
		});
		
		// A long press on an image, or on any hit whose extra is non-empty, offers to save the
		// address that getExtra() returns. Returning true consumes the press.
		_webView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = _webView.getHitTestResult();
				if(result.getType() == WebView.HitTestResult.IMAGE_TYPE 
						|| result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE 
						|| !TextUtils.isEmpty(result.getExtra())){
					showImageDownLoadDialog(result.getExtra());
					return true;
				}
				
				return false;
			}
		});
		
		_webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onPageFinished(WebView view, String url) {
				if(!TextUtils.isEmpty(_webView.getTitle())){
					_titleTxt.setText(_webView.getTitle());
				}
				
				// onReceivedError marked this load as failed, so the error view replaces the page.
				if(_isError){
					showError();
					return ;
				}
				
				_isError = false;
				showContent();
				
			}
			
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load rather than proceeding.
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// failed sub-resources (icons, images, styles) do not mark the page as broken
				if(failingUrl.endsWith(".ico") 
						|| failingUrl.endsWith(".png")
						|| failingUrl.endsWith(".jpeg")
						|| failingUrl.endsWith(".jpg")
						|| failingUrl.endsWith(".css")){
					return;
				}
				// Any other failing url, such as the page itself or a script, makes onPageFinished
				// show the error view.
				_isError = true;
			}
			
		});
	}
    
    /**
     * Builds a centered dialog with a single save button sized 200 by 70 times the screen density.
     * A density of 2.0 gives 400 by 140 pixels. Tapping the button closes the dialog first and
     * then downloads url.
     */
    private void showImageDownLoadDialog(final String url){
    	LinearLayout layout = new LinearLayout(this);
    	final Dialog dialog = DialogFactory.createCenterDialog(this, layout, R.style.dialog_yukon_background, LinearLayout.LayoutParams.WRAP_CONTENT, 0, true);
    	layout.setGravity(Gravity.CENTER_HORIZONTAL);
    	
    	TextView textView = new TextView(this);
    	textView.setBackgroundDrawable(getResources().getDrawable(R.drawable.updateyukon_gray_btn));
    	textView.setTextColor(getResources().getColor(R.color.topic_content_image_channel_btn_text_color));
    	textView.setTextSize(16);
    	textView.setText("保存图片");
    	textView.setGravity(Gravity.CENTER);
    	
    	textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				download(url);
			}
		});
    	
    	layout.addView(textView, new LinearLayout.LayoutParams((int)(200*DeviceInfo.getDensity(this)), (int)(70*DeviceInfo.getDensity(this))));
    	
    	dialog.setCanceledOnTouchOutside(true);
    	dialog.show();
    }
    
    /**
     * The loading dialog stays up until MediaDownloader calls back. Both outcomes cancel it and
     * show a tip.
     */
    private void download(final String url){
    	GmqLoadingDialog.create(this);
    	
    	MediaDownloader.downLoad(this, url, new MediaDownloader.Callback() {
			
			@Override
			public void onSucc(String localUrl) {
				GmqLoadingDialog.cancel();
				Tip.show(WebBrowserActivity.this, "图片已保存到guimiquan");
			}
			
			@Override
			public void onFail(int errorCode) {
				GmqLoadingDialog.cancel();
				Tip.show(WebBrowserActivity.this, "图片保存失败，请重试");
			}
		});
    }
    
    /**
     * Only one pending callback of each kind is kept, and a new chooser request overwrites the
     * stored one.
     */
    private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> _filePathCallback;
    
    /**
     * A subclass returning false here makes every file chooser path decline the request.
     */
    protected boolean isFileSelectEnable(){
    	return true;
    }
}
