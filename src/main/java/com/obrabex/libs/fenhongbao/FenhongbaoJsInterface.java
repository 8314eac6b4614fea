/*
 * Exposes native actions to JavaScript running in a WebView: sharing to a chosen channel, listing
 * usable channels, capturing the page as an image, copying text, returning auth and device
 * details, and closing the window. Every bridge method takes a JSON argument string and a numeric
 * callbackId, moves onto the UI thread, and answers through resultSucc or resultFail. Those build
 * a status object and evaluate bridge.invokeCallback(callbackId, json) in the page. Status 0 means
 * success; 1 is activity gone or internal error, 2 bad arguments, 3 cancelled, 4 share error and 5
 * client missing. Share requests are answered later: the id waits in _currentShareCallbackId until
 * a resultShare method reports the outcome.
 */
package com.obrabex.libs.fenhongbao;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obrabex.libs.common.utils.DeviceUtils;
import com.obrabex.libs.qq.QQLibFacade;
import com.obrabex.libs.qq.shareQQ.QQShareFactory;
import com.obrabex.libs.qq.shareQzone.QzoneShareFactory;
import com.obrabex.libs.weibo.WeiboShareEntity;
import com.obrabex.libs.weixin.WeixinLibFacade;
import com.obrabex.libs.weixin.entity.WeixinShareFactory;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenhongbaoJsInterface {
    
    private FenhongbaoActivity  _activity;
    private WebView             _webView;
    /**
     * Returned verbatim to the page by Application_Get_User_Info.
     */
    private String              _auth;
    
    /**
     * Callback id of the one share still awaiting an outcome; -1 means none is pending.
     */
    private int                 _currentShareCallbackId = -1;
    
    public FenhongbaoJsInterface(FenhongbaoActivity activity, WebView webView, String auth) {
        this._webView = webView;
        this._activity = activity;
        this._auth = auth;
    }
    
    /**
     * Starts a share but does not answer on success; the reply comes later through
     * resultShareSucc, resultShareError or resultShareCancel.
     */
    @JavascriptInterface
    public void Application_Share(final String args, final int callbackId) {
        _activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // Checked before the activity state, so empty args always give code 2 even on a
                // closing activity.
                if (TextUtils.isEmpty(args)) {
                    resultFail(callbackId, null, 2);
                    return;
                }
                
                // Every bridge method refuses with code 1 once the activity is finishing or
                // finished, so nothing is started on an activity that is closing.
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                try {
                    JSONObject jsonObject = new JSONObject(args);
                    
                    // channel is optional (missing gives "", which falls to the final else with
                    // code 2), but the other four keys are required: {"channel":"qq","title":"t"}
                    // throws on "desc" and answers code 2.
                    String channel = jsonObject.optString("channel");
                    String title = jsonObject.getString("title");
                    String desc = jsonObject.getString("desc");
                    String image = jsonObject.getString("image");
                    String link = jsonObject.getString("link");
                    
                    // Chat and timeline need the Weixin client and qq/qzone need QQ, failing with
                    // code 5 and a fixed install message; weibo is dispatched without any client
                    // check.
                    if ("wx-chat".equals(channel)) {
                        if (!isWeixinAvailabe()) {
                            resultFail(callbackId, "请先安装微信客户端", 5);
                            return;
                        }
                        shareWeixin(title, desc, image, link);
                    } else if ("wx-timeline".equals(channel)) {
                        if (!isWeixinAvailabe()) {
                            resultFail(callbackId, "请先安装微信客户端", 5);
                            return;
                        }
                        shareLine(title, desc, image, link);
                    } else if ("qq".equals(channel)) {
                        if (!isQQavailable()) {
                            resultFail(callbackId, "请先安装QQ客户端", 5);
                            return;
                        }
                        shareQQ(title, desc, image, link);
                    } else if ("qzone".equals(channel)) {
                        if (!isQQavailable()) {
                            resultFail(callbackId, "请先安装QQ客户端", 5);
                            return;
                        }
                        shareQzone(title, desc, image, link);
                    } else if ("weibo".equals(channel)) {
                        shareWeibo(title, desc, image, link);
                    } else {
                        resultFail(callbackId, null, 2);
                        return;
                    }
                    
                    // Stored only after a successful dispatch, so early returns leave any pending
                    // id alone; it overwrites an earlier pending id, whose request then gets no
                    // reply.
                    _currentShareCallbackId = callbackId;
                    
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultFail(callbackId, null, 2);
                }
            }
        });
    }
    
    /**
     * Lists the channels Application_Share can use right now; with only QQ installed the data is
     * {"availableChannel":["qq","qzone","weibo"]}, since weibo is always listed.
     */
    @JavascriptInterface
    public void Application_Check_Share(final String args, final int callbackId) {
        _activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                JSONArray arr = new JSONArray();
                if (isWeixinAvailabe()) {
                    arr.put("wx-chat");
                    arr.put("wx-timeline");
                }
                if (isQQavailable()) {
                    arr.put("qq");
                    arr.put("qzone");
                }
                arr.put("weibo");
                JSONObject json = new JSONObject();                
                try {
                    json.put("availableChannel", arr);
                    resultSucc(callbackId, json);
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultFail(callbackId, null, 1);
                }
            }
        });           
    }
    
    //截屏接口
    @JavascriptInterface
    public void Application_Capture(final String args, final int callbackId) {
        _activity.runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                // Replies asynchronously from the Handler inside captureWebView, not here.
                captureWebView(callbackId);
            }
        });
    }
    
    //剪切板接口
    @JavascriptInterface
    public void Application_Clipboard(final String args, final int callbackId) {
       
        _activity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                String text;
                try {
                    // Missing or unparsable args, or no "text" key, answer code 2 before the
                    // clipboard is touched.
                    JSONObject jsonObject = new JSONObject(args);
                    text = jsonObject.getString("text");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resultFail(callbackId, null, 2);
                    return;
                }
            
                ClipboardManager cmb = (ClipboardManager) _activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The same text serves as both the clip label and its content.
                cmb.setPrimaryClip(ClipData.newPlainText(text, text));
                
                resultSucc(callbackId, new JSONObject());
            }
        });
    }
    
    @JavascriptInterface
    public void Application_Get_User_Info(final String args, final int callbackId) {
       
        _activity.runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                JSONObject jsonObject = new JSONObject();
                try {
                    // Android's JSONObject drops the key when the value is null, so a null _auth
                    // reaches the page as data with no "auth" key.
                    jsonObject.put("auth", _auth);
                } catch (JSONException e) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                resultSucc(callbackId, jsonObject);
            }
        });
    }
    
    @JavascriptInterface
    public void Application_Get_Device_Info(final String args, final int callbackId) {
       
        _activity.runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                JSONObject jsonObject = new JSONObject();
                try {
                    String model = "";
                    String systemVersion = "";
                    String deviceId = "";
                    // Values are assigned in order inside one try, so a failure keeps the earlier
                    // ones: if getDeviceModel throws, deviceId is sent while model and system stay
                    // "".
                    try {
                        deviceId = DeviceUtils.getDeviceId(_activity);
                        model = DeviceUtils.getDeviceModel();
                        systemVersion = Build.VERSION.RELEASE;
                    } catch (Exception e) {
                        // 获取失败时使用空值
                    } 
                    jsonObject.put("deviceId", deviceId);
                    // deviceType and version are fixed literals, not read from the device or
                    // package.
                    jsonObject.put("deviceType", "1");
                    jsonObject.put("version", "1.0.0");
                    jsonObject.put("system", systemVersion);
                    jsonObject.put("model", model);
                } catch (JSONException e) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                resultSucc(callbackId, jsonObject);
            }
        });
    }
    
    @JavascriptInterface
    public void Application_Close_Window(final String args, final int callbackId) {
       
        _activity.runOnUiThread(new Runnable() {            
            @Override
            public void run() {
                
                if (_activity.isFinishing() || _activity.isFinished()) {
                    resultFail(callbackId, null, 1);
                    return;
                }
                
                // The reply is still sent after finish(), because finish() only schedules the
                // activity's teardown.
                _activity.finish();
                resultSucc(callbackId, new JSONObject());
            }
        });
    }
    
    //获得经过ContentResolver转换后的实际的文件路径
    private String getFilePathByContentResolver(Context context, Uri uri) {
        if (null == uri) {
            return null;
        }
        String filePath = null;
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (null == c) {
            throw new IllegalArgumentException("Query on " + uri + " returns null result.");
        }
        try {
            if ((c.getCount() != 1) || !c.moveToFirst()) {
            } else {
                filePath = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } finally {
            // Closed in finally so the cursor is released even when getColumnIndexOrThrow throws.
            c.close();
        }
        return filePath;
    }
    
    /**
     * Shows loading, draws the WebView into a bitmap on the UI thread, saves it to MediaStore on a
     * worker thread, and reports back through a Handler.
     */
    private void captureWebView(final int callbackId) {
        
        showLoading();
        
        // Created on the calling UI thread, so handleMessage runs there and may touch the WebView;
        // what 0 means the insert failed, what 1 carries a path that may be null.
        final Handler handler = new Handler() {
            
            @Override
            public void handleMessage (Message msg) {
                cancelLoading();
                if (msg.what == 0) {
                    resultFail(callbackId, null, 1);
                } else if (msg.what == 1) {
                    String filePath = (String) msg.obj;
                    if (filePath == null) {
                        resultFail(callbackId, null, 1);
                        return;
                    }
                    // Asks the media scanner to index the saved file so it shows up in gallery
                    // apps.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(new File(filePath));
                    intent.setData(uri);
                    _activity.sendBroadcast(intent);
                    
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("filePath", filePath);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        resultFail(callbackId, null, 1);
                        return;
                    }
                    resultSucc(callbackId, jsonObject);
                }
            }
        };
        
        // Sized to the WebView's current width and height, so only the visible area is captured;
        // drawing must happen here on the UI thread.
        final Bitmap bitmap = Bitmap.createBitmap(_webView.getWidth(), _webView.getHeight(), Bitmap.Config.ARGB_8888);  
        Canvas canvas = new Canvas(bitmap);  
        _webView.draw(canvas);  
        
        Thread thread = new Thread() {
            @Override
            public void run() {
                
                // A millisecond timestamp keeps names distinct; it is used as both image title and
                // description.
                String title = "fenghongbao-" + System.currentTimeMillis();
                String url = MediaStore.Images.Media.insertImage(_activity.getContentResolver(), bitmap, title, title);
                
                if (TextUtils.isEmpty(url)) {
                    // insertImage returns null or empty when saving fails, reported as what 0 and
                    // code 1.
                    handler.obtainMessage(0).sendToTarget();
                    return;
                }
                
                String filePath = getFilePathByContentResolver(_activity, Uri.parse(url));
                handler.obtainMessage(1, filePath).sendToTarget();
            }
        };
        
        thread.start();
    }
    
    /**
     * Reads the weixin_id string resource and asks WeixinLibFacade whether that client can be
     * used.
     */
    private boolean isWeixinAvailabe() {
        String weixinId = _activity.getString(R.string.weixin_id);
        return WeixinLibFacade.isAailable(_activity.getApplicationContext(), weixinId);
    }
    
    private boolean isQQavailable() {
        return QQLibFacade.isAvailable(_activity.getApplicationContext());
    }
    
    private void showLoading() {
        _activity.showloading();
    }
    
    private void cancelLoading() {
        _activity.cancelLoading();
    }
    
    /**
     * Without an image URL it shares at once with no thumbnail; otherwise loading stays up while
     * ShareImgUtil fetches one, and a failed fetch still shares without the image.
     */
    private void shareWeixin(final String title, final String desc, final String imageUrl, final String targetUrl) {
        if (TextUtils.isEmpty(imageUrl)) {
            _activity.shareWeixin(WeixinShareFactory.createWeb(title, desc, null, targetUrl));
            return;
        }
        
        showLoading();        
        ShareImgUtil.getSuitableWeixinImg(imageUrl, new ShareImgUtil.Callback() {
            
            @Override
            public void onSucc(byte[] imgByte) {
                cancelLoading();
                _activity.shareWeixin(WeixinShareFactory.createWeb(title, desc, imgByte, targetUrl));
            }
            
            @Override
            public void onError() {
                cancelLoading();
                _activity.shareWeixin(WeixinShareFactory.createWeb(title, desc, null, targetUrl));
            }
        });
    }
    
    /**
     * Falls back to a chat share when timeline sharing is unsupported, so a wx-timeline request
     * can end as a chat share.
     */
    private void shareLine(final String title, final String desc, final String imageUrl, final String targetUrl) {
        String weixinId = _activity.getString(R.string.weixin_id);
        
        // Shares the same image-fetch and fallback flow as shareWeixin, but targets the activity's
        // shareLine.
        if (!WeixinLibFacade.isShareLiteAvailable(_activity.getApplicationContext(), weixinId)) {
            shareWeixin(title, desc, imageUrl, targetUrl);
            return;
        }
        
        if (TextUtils.isEmpty(imageUrl)) {
            _activity.shareLine(WeixinShareFactory.createWeb(title, desc, null, targetUrl));
            return;
        }
        
        showLoading();        
        ShareImgUtil.getSuitableWeixinImg(imageUrl, new ShareImgUtil.Callback() {
            
            @Override
            public void onSucc(byte[] imgByte) {
                cancelLoading();
                _activity.shareLine(WeixinShareFactory.createWeb(title, desc, imgByte, targetUrl));
            }
            
            @Override
            public void onError() {
                cancelLoading();
                _activity.shareLine(WeixinShareFactory.createWeb(title, desc, null, targetUrl));
            }
        });
    }

    /**
     * The image URL is handed over as-is; nothing is downloaded and no loading is shown.
     */
    private void shareQQ(String title, String desc, String imageUrl, String targetUrl) {
        _activity.shareQQ(QQShareFactory.createText(title, targetUrl, desc, imageUrl, ""));
    }
    
    private void shareQzone(String title, String desc, String imageUrl, String targetUrl) {
        _activity.shareQzone(QzoneShareFactory.createText(title, targetUrl, desc, imageUrl));
    }
    
    /**
     * With an image, the full image goes into the share with desc as its text and the thumbnail
     * into the web entity; with no image or a failed fetch, the share has empty text and no image.
     */
    private void shareWeibo(final String title, final String desc, final String imageUrl, final String targetUrl) {
        
        if (TextUtils.isEmpty(imageUrl)) {
            WeiboShareEntity.ShareWebEntity web = WeiboShareEntity.createWebEntity(targetUrl, title, desc, null);
            _activity.shareWeibo(WeiboShareEntity.createShare("", (String) null, web));
            return;
        }
        
        showLoading();
        
        ShareImgUtil.getWeiboImg(imageUrl, new ShareImgUtil.WeiboCallback() {
            
            @Override
            public void onSucc(byte[] imgByte, byte[] thumbByte) {
                cancelLoading();
                WeiboShareEntity.ShareWebEntity web = WeiboShareEntity.createWebEntity(targetUrl, title, desc, thumbByte);
                _activity.shareWeibo(WeiboShareEntity.createShare(desc, imgByte, web));
                
            }
            
            @Override
            public void onError() {
                cancelLoading();
                WeiboShareEntity.ShareWebEntity web = WeiboShareEntity.createWebEntity(targetUrl, title, desc, null);
                _activity.shareWeibo(WeiboShareEntity.createShare("", (String) null, web));
            }
        });
    }

    /**
     * Returns without replying when no share is pending; resetting to -1 makes any later report
     * for the same share a no-op. Success sends status 0 with no data key.
     */
    void resultShareSucc() {
        if (_currentShareCallbackId < 0) {
            return;
        }
        resultSucc(_currentShareCallbackId, null);
        _currentShareCallbackId = -1;
    }
    
    /**
     * Same guard and reset as resultShareSucc, replying with code 4.
     */
    void resultShareError() {
        if (_currentShareCallbackId < 0) {
            return;
        }
        resultFail(_currentShareCallbackId, null, 4);
        _currentShareCallbackId = -1;
    }
    
    /**
     * Same guard and reset, replying with code 3, whose default message is the cancel tip.
     */
    void resultShareCancel() {
        if (_currentShareCallbackId < 0) {
            return;
        }
        resultFail(_currentShareCallbackId, null, 3);
        _currentShareCallbackId = -1;
    }
    
    /**
     * Builds {"status":0} plus "data" only when returnData is non-null; a JSONException is only
     * logged and the partial object is still sent.
     */
    protected void resultSucc(final int callBackId, JSONObject returnData) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 0);
            if (returnData != null) {
                result.put("data", returnData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJsFunction(_webView, callBackId, result.toString());
    }
    
    /**
     * The status field carries resultCode; an empty msg falls back to getTips, so resultFail(id,
     * null, 2) sends {"status":2,"msg":<code 2 tip>}.
     */
    protected void resultFail(final int callBackId, final String msg, final int resultCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("status", resultCode);
            if (TextUtils.isEmpty(msg)) {
                json.put("msg", getTips(resultCode));
            } else {
                json.put("msg", msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callJsFunction(_webView, callBackId, json.toString());
    }
    
    /**
     * The JSON text is spliced in raw as a JavaScript object literal; for id 7 this loads
     * javascript:bridge.invokeCallback(7,{"status":0}). Callers reach it on the UI thread, as
     * WebView calls require.
     */
    private void callJsFunction(WebView webView, int callbackId, String result) {
        webView.loadUrl("javascript:bridge.invokeCallback(" + callbackId + "," + result + ")");
    }
    
    /**
     * Only codes 2 and 3 have their own text; 1, 4 and every other code share the default message.
     */
    private String getTips(int resultCode) {
        switch (resultCode) {
        case 2:
            return "出错了";
        case 3:
            return "取消分享";
        default:
            return "网络错误，请重试";
        }
    }
}
