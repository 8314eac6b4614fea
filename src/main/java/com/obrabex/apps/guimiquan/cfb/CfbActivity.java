/*
 * Shows a web page in a WebView and connects it to native login and file picking. onCreate marks
 * the window secure, registers the clients and the CfbJsInterface bridge, and then loads the page.
 * The page calls the bridge, which can open the login screen; when that screen closes, onResume
 * reports the login state back through the bridge. File chooser callbacks from the page are stored
 * in fields and answered in onActivityResult under request code 1002. The back key walks page
 * history before it leaves, and onDestroy sets a flag that queued bridge work checks before it
 * touches the activity.
 */
package com.obrabex.apps.guimiquan.cfb;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.CFBConfig;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.login.LoginIndexActivity;

@SuppressWarnings("deprecation")
public class CfbActivity extends Activity {

    private WebView _webView;
    private CfbJsInterface _jsInterface;
    /**
     * Pending chooser callback for Lollipop and later. onShowFileChooser sets it, and it is
     * cleared once onActivityResult answers it.
     */
    private ValueCallback<Uri[]> _filePathCallback;
    /**
     * Pending callback for the older openFileChooser variants, which expect a single Uri instead
     * of an array.
     */
    private ValueCallback<Uri> mUploadMessage;
    private boolean _isFinished = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window contents out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.cfb_main);
        initTitle();
        _webView = (WebView) findViewById(R.id.cfb_webView);
        // init must run before start so the clients and the bridge are in place before the first
        // load.
        init(_webView);
        start();
    }
    
    private void initTitle() {
        findViewById(R.id.cfb_back).setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                CfbActivity.this.finish();
            }
        });
        
    }
    
    /**
     * Steps back through page history first, so the activity only closes when there is no earlier
     * page. The title-bar button set in initTitle finishes directly instead.
     */
    private void back() {
        if (_webView.canGoBack()) {
            _webView.goBack();
        } else {
            this.finish();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default Activity handling does not finish the
        // activity while page history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    
    private void start() {
        _webView.loadUrl(CFBConfig.URL);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // All four chooser paths share request code 1002. On Lollipop and later with an array
        // callback pending, parseResult turns the result into a Uri array, or null when the user
        // cancels. Each stored callback is answered once and then cleared, so the next chooser
        // starts fresh.
        if(requestCode == 1002){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && _filePathCallback != null){
                _filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));  
                _filePathCallback = null;    
                return;
            }
            if(mUploadMessage != null){
                // A cancelled pick or a null Intent is reported as null, so the page sees that no
                // file was chosen.
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            return;
        }
        
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void init(WebView webView) {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setCacheMode(webView.getSettings().LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        // Adds a fixed suffix to the WebView's default user agent instead of replacing it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " guimiquan");
        //加上对 local storage 和 javascript的支持
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        // The openFileChooser overloads are not part of the public WebChromeClient API, so they
        // carry no @Override. Each one stores its callback in mUploadMessage and launches a
        // chooser under code 1002.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view, title);
            }
                
            public void onProgressChanged(WebView view, int newProgress){
                super.onProgressChanged(view, newProgress);
            }
            // For Android >= 5.0
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public boolean onShowFileChooser (WebView webView, 
                    ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                _filePathCallback = filePathCallback;
                // createIntent builds the picker intent from the accept types and options that the
                // page's file input declares.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1002);
                return true;
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1002);
            }
            public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // An empty or null accept type falls back to images, matching the one-argument
                // overload.
                if(TextUtils.isEmpty(acceptType)){
                    intent.setType("image/*");
                }else{
                    intent.setType(acceptType);
                }
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 1002);
            }
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                    String capture) {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                if(TextUtils.isEmpty(acceptType)){
                    intent.setType("image/*");
                }else{
                    intent.setType(acceptType);
                }
                startActivityForResult(Intent.createChooser(intent, "File Chooser"), 1002);
            }
        });

        initWebViewClient(webView);
        // The bridge keeps _webView, which was assigned in onCreate before init ran, so it can
        // send replies to the page.
        _jsInterface = new CfbJsInterface(this, _webView);
        // The page reaches this object as window.CFBH5Thirdparty, and only methods marked
        // @JavascriptInterface are exposed.
        webView.addJavascriptInterface(_jsInterface, "CFBH5Thirdparty");
    }
    
    protected void initWebViewClient(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //donothing
            }
            
            @Override
            public void onReceivedSslError(WebView view,
                    SslErrorHandler handler, SslError error) {
                //ssl错误，取消访问
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                
                if (failingUrl.endsWith(".ico") || failingUrl.endsWith(".png") ||
                        failingUrl.endsWith(".jpeg") || failingUrl.endsWith(".jpg") ||
                        failingUrl.endsWith(".css")) {
                    return;
                }               
            }
            
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {             
                return super.shouldOverrideUrlLoading(view, url);
            }    
            
        });
    }
    
    private void loginSucc() {
        _jsInterface.loginSucc();
    }
    
    private void loginFail() {
        _jsInterface.loginFail();
    }
    
    /**
     * Opens the login screen on top of this activity. When it closes, onResume runs and passes the
     * outcome to the bridge.
     */
    void goLogin() {
        startActivity(new Intent(this, LoginIndexActivity.class));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, but loginSucc and loginFail only answer when the page
        // has a pending login request. Without one, both calls return at once.
        if (LoginBusiness.getInstance().isLogon()) {
            loginSucc();
        } else {
            loginFail();
        }
        
    }
    
    public boolean isFinished() {
        return _isFinished;
    }
    
    @Override
    protected void onDestroy() {
        _webView.destroy();
        // The flag is set after the WebView is destroyed. Bridge runnables check it together with
        // isFinishing before they act on the activity.
        _isFinished = true;
        super.onDestroy();
    }
    
}
