/*
 * Shows a server-hosted recommendation page in a WebView with a percentage readout and a
 * tap-to-retry tip. onCreate sets the layout and calls initView, which wires the buttons,
 * configures the WebView through initWebView and then starts the first load with loadData. The
 * WebViewClient and the retry tip share the isFail flag. An error sets it and shows the tip, so
 * the onPageFinished that follows leaves the error layout in place. Tapping the tip clears the
 * flag and reloads. onResume and onPause forward lifecycle events to two analytics services.
 */
package com.obrabex.apps.guimiquan.mine.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.obrabex.apps.guimiquan.BaseActivity;
import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.MtaNewCfg;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.AllJavaScriptInterface;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.common.util.SwitchLogger;

public class AppWallActivity extends BaseActivity {
    private ProgressBar progressBar;
    private TextView progressTxt;
    private WebView webView;
    private TextView resultNullTipsTxt;
    /**
     * Set only by onReceivedError and cleared only by the retry tap; while true, onPageFinished
     * does not reveal the WebView.
     */
    private boolean isFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_wall);

        initView();
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so coming back from another screen counts as another view.
        MtaNewCfg.count(this, "v180_recommend_pv");
        super.onResume();
        // Each analytics service gets a matching pause call in onPause, so the two calls must stay
        // paired.
        StatService.onResume(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPause(this);
    }

    private void initView() {
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        progressTxt = (TextView)findViewById(R.id.progress_txt);
        webView = (WebView)findViewById(R.id.webView);
        resultNullTipsTxt = (TextView)findViewById(R.id.result_null_tips);
        resultNullTipsTxt.setText(R.string.result_null_tips);
        // Hidden at start; only onReceivedError shows it.
        resultNullTipsTxt.setVisibility(View.GONE);

        findViewById(R.id.goback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });
        // Tapping the error tip retries loading the page
        resultNullTipsTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before reloading lets the new load's onPageFinished show the
                // page; the progress widgets are shown again because the error handler hid them.
                isFail = false;
                progressBar.setVisibility(View.VISIBLE);
                progressTxt.setVisibility(View.VISIBLE);
                resultNullTipsTxt.setVisibility(View.GONE);
                loadData();
            }
        });

        initWebView();
        loadData();
    }

    private void onBack() {
        webView.stopLoading();
        finish();
    }

    private void loadData() {
        // Every load, including a retry, requests the same address: the server host followed by
        // the fixed page path.
        String url = ServerCfg.HOST + H5URLConfig.APP_WALL_URL;
        webView.loadUrl(url);
    }

    private void initWebView(){
        WebSettings settings = webView.getSettings();
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        // getDir returns an app-private directory and creates it if needed; separate ones are used
        // for web databases and for the app cache.
        String dir = getDir("database", Context.MODE_PRIVATE).getPath();
        settings.setDatabasePath(dir);
        settings.setDomStorageEnabled(true);
        // 1024 * 1024 * 100 = 104,857,600 bytes, a 100 MB cap on the app cache.
        settings.setAppCacheMaxSize(1024 * 1024 * 100);
        String appCachePath = getDir("cache", Context.MODE_PRIVATE).getPath();
        settings.setAppCachePath(appCachePath);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        // Connectivity is checked once, at setup. When online, normal HTTP caching applies; when
        // offline, cached copies are used even if stale, with the network as fallback. The mode is
        // not updated if the connection changes later.
        if(NetUtil.isConnected(this)){
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        }else{
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        // Page script reaches this object under the name "Life"; the last two constructor
        // arguments are passed as null.
        webView.addJavascriptInterface(new AllJavaScriptInterface(this, webView, null, null), "Life");
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, so a value of 45 is shown as "45%".
                progressTxt.setText(newProgress + "%");
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the server's own pages load here, where their script reaches the bridge;
                // a link to another site opens in the browser.
                Uri uri = Uri.parse(url);
                // Only http and https links to a different host go to an external app. Links with
                // the same host, and schemes that are not network URLs, return false and load in
                // this WebView.
                if (URLUtil.isNetworkUrl(url) && !TextUtils.equals(uri.getHost(), Uri.parse(ServerCfg.HOST).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The error callback runs before the failed load finishes; returning here keeps
                // the retry tip visible instead of a blank page.
                if (isFail)
                    return;

                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                resultNullTipsTxt.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the page and progress widgets and shows the tip; setting isFail last still
                // precedes the onPageFinished call.
                resultNullTipsTxt.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                progressTxt.setVisibility(View.GONE);
                isFail = true;
            }
        });

        webView.setDownloadListener(new MyDownloadListener());
    }

    /**
     * Receives download requests started by the page and only writes each of their arguments to
     * the debug log under one tag.
     */
    private class MyDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            SwitchLogger.d("ulex", "url:" + url);
            SwitchLogger.d("ulex", "userAgent:" + userAgent);
            SwitchLogger.d("ulex", "contentDisposition:" + contentDisposition);
            SwitchLogger.d("ulex", "mimetype:" + mimetype);
            SwitchLogger.d("ulex", "contentLength:" + contentLength);
        }
    }
}
