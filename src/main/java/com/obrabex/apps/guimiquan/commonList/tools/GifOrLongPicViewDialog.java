/*
 * Full-screen dialog that shows a GIF or long image in a WebView, with a placeholder drawable
 * shown until the page finishes. It is given either an image path, which is turned into a URL on
 * the image-view page, or raw HTML to load directly. Each constructor calls init, which wires the
 * views, configures the WebView and starts loading in one pass. The WebView stays hidden until
 * CustomWebViewClient reports a finished page, and isFail, set on errors, keeps it hidden.
 * CustomWebChromeClient writes load progress into progressTxt.
 */
package com.obrabex.apps.guimiquan.commonList.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.cfg.H5URLConfig;
import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.SwitchLogger;

public class GifOrLongPicViewDialog extends Dialog  {
    private View view = null;
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private TextView progressTxt = null;
    private Button backBtn;
    private Activity activity = null;
    private String url = null;
    private int imageType = 0;
    /**
     * Set once a load error is reported and never reset, so a later onPageFinished leaves the
     * placeholder visible.
     */
    private boolean isFail = false;
    private ImageView defImageView;

    /**
     * Chooses in setView between loading htmlData and loading url.
     */
    private boolean isFromRawHtml = false;
    private Drawable detailDrawable;
    private String htmlData;

    public GifOrLongPicViewDialog(Activity activity, Drawable drawable, String imageUrl, int imageType) {
        super(activity, R.style.AB_Theme_Light_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.detailDrawable = drawable;
        // The full URL is the server host, the image-view page path and imageUrl joined with no
        // separator.
        this.url = ServerCfg.HOST + H5URLConfig.IMAGE_VIEW_ORIGIN_URL + imageUrl;
        this.imageType = imageType;
        init();
    }

    public GifOrLongPicViewDialog(Activity activity, Drawable drawable, String rawHtml) {
        super(activity, R.style.AB_Theme_Light_NoTitleBar_Fullscreen);
        this.activity = activity;
        this.detailDrawable = drawable;
        this.htmlData = rawHtml;
        isFromRawHtml = true;
        init();
    }

    private void init() {
        view = LayoutInflater.from(activity).inflate(R.layout.layout_longpic_gif_dialog, null);
        defImageView = (ImageView) view.findViewById(R.id.image);
        webView = (WebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressTxt = (TextView) view.findViewById(R.id.progress_txt);
        backBtn = (Button) view.findViewById(R.id.gif_long_pic_back);
        // Clients and settings must be in place before setView starts loading, or the first
        // progress and finish events would not reach this dialog.
        setWebViewConfig();
        setContentView(view);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        // Loading starts here, inside the constructor, so it begins before show() is called.
        setView();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SwitchLogger.d("ulex", "xxxxxxxxxxxxxxxxxxxx");
                // Stops any load still running before the dialog closes.
                webView.stopLoading();
                dismiss();
            }
        });
    }

    private void setView() {
        if (detailDrawable != null) {
            defImageView.setImageDrawable(detailDrawable);
        }
        SwitchLogger.d("ulex", "orginal..url:" + url);
        if (isFromRawHtml) {
            SwitchLogger.d("ulex", "orginal..url:" + htmlData);
            // With a null base URL, relative paths inside htmlData are not resolved against the
            // server host.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    @SuppressLint("NewApi")
    private void setWebViewConfig() {
        if(Build.VERSION.SDK_INT >= 9){
            webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        if(Build.VERSION.SDK_INT >= 11){
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Stays hidden until onPageFinished, so the placeholder image shows in the meantime.
        webView.setVisibility(View.GONE);
        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new CustomWebViewClient());
        webView.setWebChromeClient(new CustomWebChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setAppCacheEnabled(true);
        // A cached copy is used whenever one is present, even if stale; the network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // Layout is set after super.show(), once the window exists: full width, with height taken
        // from the content.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // A value of 1.0 dims the area behind the dialog fully.
        attributes.dimAmount = 1.0f;
        window.setAttributes(attributes);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
            // onPageFinished can still fire after onReceivedError, so the flag keeps the failed
            // WebView hidden and the placeholder shown.
            if (!isFail) {
                defImageView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Zoom is enabled only after a successful load.
                webView.getSettings().setSupportZoom(true);
                webView.getSettings().setBuiltInZoomControls(true);   //显示放大缩小
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            progressTxt.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            Tip.show(activity, "加载图片失败");
            isFail = true;
        }
    }

    private class CustomWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // For example, a newProgress of 42 shows "42%".
            progressTxt.setText(newProgress + "%");
        }
    }
}
