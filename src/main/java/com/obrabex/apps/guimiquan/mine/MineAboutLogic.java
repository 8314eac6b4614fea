/*
 * Loads the QR code for the about page. A background thread asks the server config endpoint for
 * the code's url and posts the result to a Handler; WebCache then downloads the image into the
 * view. Message 1 carries the server's url. Message 2 means that step failed and falls back to the
 * last url that loaded, kept in SharedPerferencesUtils. isTryLoad ends the fallback once a
 * download has failed, so a failing cached url shows one error instead of retrying.
 */
package com.obrabex.apps.guimiquan.mine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrabex.apps.guimiquan.R;
import com.obrabex.apps.guimiquan.common.SharedPerferencesUtils;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.libs.common.ui.Tip;
import com.obrabex.libs.common.util.BitmapUtil;
import com.obrabex.libs.common.util.DeviceInfo;
import com.obrabex.libs.common.util.NetUtil;
import com.obrabex.libs.webCache.WebCache;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MineAboutLogic {

    private final Activity activity;
    private ImageView qRCodeImageView;
    private TextView qRCodeTextView;
    /**
     * Cleared by onFail. Trace: if the server url fails to download, the flag turns false and
     * message 2 shows the error without trying the cache. If the server request fails, message 2
     * loads the cached url; if that also fails, the next message 2 sees false and stops.
     */
    private boolean isTryLoad = true;
    private SharedPerferencesUtils sharedPerferencesUtils;
    /**
     * Built without a Looper, so it runs on the thread that constructs MineAboutLogic, the UI
     * thread when built from onCreate; the worker thread posts here before any view is touched.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                String url = (String) msg.obj;
                if(url==null||"".equals(url)){
                    Tip.show(activity, "二维码加载失败");
                }else{
                    setView(url);
                }
                break;
            case 2:
                // fall back to the cached QR code url
                String urlTwo = sharedPerferencesUtils.getQRCodeUrl();
                if(urlTwo==null||"".equals(urlTwo)||!isTryLoad){
                    Tip.show(activity, "二维码加载失败");
                }else{
                    setView(urlTwo);
                }
                break;
            default:
                break;
            }
        }
    };
    
    public MineAboutLogic(Activity activity,ImageView qRCodeImageView,TextView qRCodeTextView) {
        this.activity = activity;
        this.qRCodeImageView = qRCodeImageView;
        this.qRCodeTextView = qRCodeTextView;
        sharedPerferencesUtils = SharedPerferencesUtils.initPerferencesUtils(activity);
        initView();
    }

    private void initView() {
        ViewGroup.LayoutParams layoutParams = qRCodeImageView.getLayoutParams();
        // Square side of half the screen width; for example, a 1080 px screen gives 540 x 540.
        layoutParams.width = DeviceInfo.getScreenWidth(activity)/2;
        layoutParams.height = DeviceInfo.getScreenWidth(activity)/2;
        qRCodeImageView.setLayoutParams(layoutParams);
    }

    private void setView(String url) {
        WebCache.GetCallback callback = new WebCache.GetCallback() {

            @Override
            public void onFail(String url, int errorCode, Object tag) {
                isTryLoad = false;
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onDone(String url, File file, Object tag) {
                qRCodeTextView.setVisibility(View.VISIBLE);
                // The tag is the image view passed as the third argument to get below.
                ImageView imageView = (ImageView) tag;
                imageView.setImageBitmap(BitmapUtil.getSuitableBitmap(file));
                // Only a url that loaded is saved, so message 2 falls back to one that worked
                // before.
                sharedPerferencesUtils.saveQRCodeUrl(url);
            }

            @Override
            public void onProgress(String url, int progress, Object tag) {

            }
        };
        WebCache.getInstance(activity, "type_cache_system_icon").get(url, callback, qRCodeImageView, true);
    }

    public void setQRCodeView() {
        // Gives up only when offline with no cached url; otherwise the request runs and any
        // failure falls back to the cache.
        if (NetUtil.isConnected(activity) == false && sharedPerferencesUtils.getQRCodeUrl().equals("")
                        ) {
            Tip.show(activity, R.string.request_error);
            return;
        }

        new Thread(){
            public void run() {
                Map<String,String> params = new HashMap<String, String>();
                params.put("type", "10");
                String jsonString = GmqHttpUtil.post(activity, "/mobi/v3/config/latest.json",params);
                if(jsonString==null){
                    handler.sendEmptyMessage(2);
                    return;
                }
                try {
                    JSONObject json = new JSONObject(jsonString);
                    // A nonzero ret, a missing key or a parse error all end as message 2, the
                    // cached fallback.
                    if(!(json.getInt("ret")==0)){
                        handler.sendEmptyMessage(2);
                        return;
                    }
                    json = json.getJSONObject("data").getJSONObject("feed");
                    String url = json.getString("twodcode_url");
                    handler.obtainMessage(1, url).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(2);
                }
                
            };
        }.start();
    }

}
