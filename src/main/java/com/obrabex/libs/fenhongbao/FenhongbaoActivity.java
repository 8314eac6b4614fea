/*
 * Shows one fixed HTTPS page in a full-screen WebView and lets its scripts call into the app.
 * start passes a login certificate through the intent. onCreate closes the activity when the
 * certificate is missing or empty; otherwise it builds the WebView, registers a
 * FenhongbaoJsInterface under the name "Android", and loads the page. The loading-dialog and share
 * methods are package-private, so the interface, which holds this activity, can reach them. Share
 * results return through the static command classes and are forwarded to the interface, and
 * _isFinished with isFinishing turns these calls into no-ops once the activity is going away.
 */
package com.obrabex.libs.fenhongbao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.ActivityNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obrabex.libs.qq.QQLibFacade;
import com.obrabex.libs.qq.QQShareCmd;
import com.obrabex.libs.qq.QzoneShareCmd;
import com.obrabex.libs.qq.shareQQ.IQQShareEntity;
import com.obrabex.libs.qq.shareQzone.IQzoneShareEntity;
import com.obrabex.libs.weibo.WeiboLibFacade;
import com.obrabex.libs.weibo.WeiboShareCmd;
import com.obrabex.libs.weibo.WeiboShareEntity;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.WeixinShareCmd;
import com.obrabex.libs.weixin.entity.AbsWeixinShareEntity;

public class FenhongbaoActivity extends Activity {
    
    /**
     * Certificate from the "login_cert" extra; it is non-empty whenever the view is built, and it
     * is handed to the JS interface.
     */
    private String _loginCert;
    private WebView _webView;
    /**
     * Created in initWebView; the share result methods forward to it, so they depend on the view
     * having been built.
     */
    private FenhongbaoJsInterface _jsInterface;
    
    /**
     * Created lazily on the first showloading call and reused after that.
     */
    private Dialog _loadingDialog;
    /**
     * Set true in onDestroy; each dialog and share method below returns early when this flag or
     * isFinishing() is true.
     */
    private boolean _isFinished = false;
    
    /**
     * Entry point for other screens; the certificate travels as the "login_cert" string extra that
     * initData reads back.
     */
    public static void start(Activity from, String loginCert){
        Intent intent = new Intent(from, FenhongbaoActivity.class);
        intent.putExtra("login_cert", loginCert);
        
        from.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without a certificate nothing is loaded, so the activity closes before any view is
        // created.
        if(!initData()){
            finish();
            return;
        }
        _isFinished = false;
        
        View view = initView();
        setContentView(view);        
    }
    
    public boolean isFinished(){
        return _isFinished;
    }
    
    @Override
    protected void onDestroy() {
        // The flag is raised before the WebView is released, so guarded calls that arrive during
        // teardown do nothing. _webView is null when onCreate returned early.
        _isFinished = true;
        if(null != _webView){
            _webView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is any; only on the first page does the
        // key reach the default handling, which closes the activity.
        if( KeyEvent.KEYCODE_BACK == keyCode && _webView.canGoBack() ){
            _webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean initData(){         
        // A missing extra gives null and an empty one gives "", and TextUtils.isEmpty rejects
        // both.
        _loginCert = getIntent().getStringExtra("login_cert");
        
        return !TextUtils.isEmpty(_loginCert);
    }
    
    private View initView(){
        // Settings and the JS interface are applied before loadUrl, so the first page already sees
        // them.
        _webView = new WebView(this);
        initWebView(_webView);
        initWebViewClient(_webView);
        _webView.setWebChromeClient(new WebChromeClient());     
        _webView.loadUrl("https://redpacket.example");        

        return _webView;
    }
    
    protected void initWebView(WebView webView){      
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); //滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上

        /*
            LOAD_CACHE_ELSE_NETWORK
            只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            LOAD_NO_CACHE:
            不使用缓存，只从网络获取数据。
            LOAD_CACHE_ONLY:
            不使用网络，只读取本地缓存数据。
            LOAD_DEFAULT
             LOAD_DEFAULT:如果cache过期，使用网络数据。否则使用cache
         */
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Wide viewport honours the page's viewport meta tag, and overview mode is off, so the
        // page is not zoomed out to fit its full width.
        webView.getSettings().setLoadWithOverviewMode(false);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setUseWideViewPort(true);
        // Scripts must run for the page to use the "Android" object added below.
        webView.getSettings().setJavaScriptEnabled(true);        
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);

        webView.getSettings().setDomStorageEnabled(true);

        // The page sees the WebView's default agent with " fenhongbao/1.0.0" appended, e.g. "...
        // Mobile Safari/537.36 fenhongbao/1.0.0".
        String useAgent = webView.getSettings().getUserAgentString();
        useAgent += " fenhongbao/1.0.0";
        webView.getSettings().setUserAgentString(useAgent);

        // _loginCert is already set here because initData runs before initView. Page scripts reach
        // this object as the global "Android".
        _jsInterface = new FenhongbaoJsInterface(this, webView, _loginCert);
        webView.addJavascriptInterface(_jsInterface, "Android");
    }

    protected void initWebViewClient(WebView webView){
        // Only https links on redpacket.example stay in this WebView, and any certificate error
        // cancels the load; the other overrides keep the default behaviour.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {              
                Uri uri = Uri.parse(url);
                if (!"https".equals(uri.getScheme()) || !"redpacket.example".equals(uri.getHost())) {
                    // Pages from other sites are opened outside this WebView, away from the "Android" object.
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // No app can open it; the navigation is dropped.
                    }
                    return true;
                }
                // The default returns false, which lets the WebView load the allowed page itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onUnhandledInputEvent(WebView view, InputEvent event) {
                super.onUnhandledInputEvent(view, event);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The load stops on any certificate problem, so no page with an invalid
                // certificate is shown.
                handler.cancel();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (failingUrl.endsWith(".ico") || failingUrl.endsWith(".png") || failingUrl.endsWith(".jpeg") || failingUrl.endsWith(".jpg") || failingUrl.endsWith(".css")) {

                }
                else {

                }
            }
        });
    }
    
    /**
     * Shows a modal spinner, a 200x200 pixel ProgressBar in a dialog that ignores touches outside
     * it; calls made while it is showing do nothing.
     */
    void showloading(){
        if(isFinishing() || _isFinished){
            return;
        }
        if(null == _loadingDialog){
            _loadingDialog = new Dialog(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
            ProgressBar progressBar = new ProgressBar(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(200, 200);
            _loadingDialog.setContentView(progressBar, params);
            _loadingDialog.setCanceledOnTouchOutside(false);
        }
        if(_loadingDialog.isShowing()){
            return;
        }
        
        _loadingDialog.show();
    }
    
    /**
     * Does nothing when showloading was never called, because the dialog is then still null.
     */
    void cancelLoading(){
        if(isFinishing() || _isFinished){
            return;
        }
        if(null != _loadingDialog && _loadingDialog.isShowing()){
            _loadingDialog.cancel();
        }
    }
    
    /**
     * The guard keeps a share from starting on a closing activity. The app id comes from string
     * resources, and results return through ShareQQCmd.
     */
    void shareQQ(IQQShareEntity entity){
        if(isFinishing() || _isFinished){
            return;
        }
        
        QQLibFacade.shareToQQ(this, getString(R.string.tencent_id), entity, new ShareQQCmd());
    }
    
    void shareQzone(IQzoneShareEntity entity){
        if(isFinishing() || _isFinished){
            return;
        }
        
        QQLibFacade.shareToQzone(this, getString(R.string.tencent_id), entity, new ShareQzoneCmd());
    }
    
    void shareWeixin(AbsWeixinShareEntity entity){
        if(isFinishing() || _isFinished){
            return;
        }
        
        // shareWeixin and shareLine differ only in the facade method they call; both use weixin_id
        // and ShareWeixinCmd, so their results reach the page the same way.
        WeixinLibFacade.shareWeixin(this, getString(R.string.weixin_id), entity, new ShareWeixinCmd());
    }
    
    void shareLine(AbsWeixinShareEntity entity){
        if(isFinishing() || _isFinished){
            return;
        }
        
        WeixinLibFacade.shareLine(this, getString(R.string.weixin_id), entity, new ShareWeixinCmd());
    }
    
    void shareWeibo(WeiboShareEntity entity){
        if(isFinishing() || _isFinished){
            return;
        }
        
        // Weibo takes an app key resource instead of an id; its results come back through
        // ShareWeiboCmd.
        WeiboLibFacade.share(this, getString(R.string.weibo_key), entity, new ShareWeiboCmd());
    }
    
    /**
     * These three private methods relay share outcomes to the JS interface, and only the command
     * classes below call them.
     */
    private void resultShareSucc() {
        _jsInterface.resultShareSucc();
    }

    private void resultShareError() {
        _jsInterface.resultShareError();
    }

    private void resultShareCancel() {
        _jsInterface.resultShareCancel();
    }
    
    /**
     * The command classes are static, so they hold no implicit reference to an activity. The
     * receiver arrives as a callback argument, and each outcome maps to one result method.
     */
    public static class ShareWeiboCmd extends WeiboShareCmd.ShareActvityCmd<FenhongbaoActivity>{
        @Override
        public void onSucc(FenhongbaoActivity receiver) {
            receiver.resultShareSucc();
        }

        @Override
        public void onError(FenhongbaoActivity receiver) {
            receiver.resultShareError();
        }

        @Override
        public void onCancel(FenhongbaoActivity receiver) {
            receiver.resultShareCancel();
        }   
    }
    
    public static class ShareWeixinCmd extends WeixinShareCmd.ShareActivityCmd<FenhongbaoActivity>{
        @Override
        public void onSucc(FenhongbaoActivity receiver) {
            receiver.resultShareSucc();
        }

        @Override
        public void onError(FenhongbaoActivity receiver, int errorCode) {
            // The error code is dropped, so the page only learns that the share failed.
            receiver.resultShareError();
        }

        @Override
        public void onCancel(FenhongbaoActivity receiver) {
            receiver.resultShareCancel();
        }
    }
    
    public static class ShareQzoneCmd extends QzoneShareCmd.ShareActivityCmd<FenhongbaoActivity>{
        @Override
        public void onSucc(FenhongbaoActivity receiver) {
            receiver.resultShareSucc();
        }

        @Override
        public void onError(FenhongbaoActivity receiver) {
            receiver.resultShareError();
        }

        @Override
        public void onCancel(FenhongbaoActivity receiver) {
            receiver.resultShareCancel();
        }
    }
    
    public static class ShareQQCmd extends QQShareCmd.ShareActivityCmd<FenhongbaoActivity>{
        @Override
        public void onSucc(FenhongbaoActivity receiver) {
            receiver.resultShareSucc();
        }

        @Override
        public void onError(FenhongbaoActivity receiver) {
            receiver.resultShareError();
        }

        @Override
        public void onCancel(FenhongbaoActivity receiver) {
            receiver.resultShareCancel();
        }
    }
}
