/*
 * Loads one goods detail record and sets or clears its like state over HTTP. Each request runs on
 * a new background thread, and its result is handed through a Handler back to the thread that made
 * the call. loadGoodsDetail posts the goods id with the account's auth values. parseGoodsJson
 * turns the response into a GoodsEntity held in a field, and the Handler passes that field, or the
 * server message, to LoadGoodsCallback. loadLike posts to an add or a delete endpoint and reports
 * only the server's ret code to LoadLikeCallback.
 */
package com.obrabex.apps.guimiquan.shop.goods;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.obrabex.apps.guimiquan.cfg.ServerCfg;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.util.GmqHttpUtil;
import com.obrabex.apps.guimiquan.util.GmqUrlUtil;
import com.obrabex.libs.common.util.SwitchLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodsModel {
    
    /**
     * Written by the worker thread and read by the Handler. It is reset at the start of each load,
     * so overlapping loads on one instance share it.
     */
    private GoodsEntity _goodsEntity = null;
    /**
     * Server message from the last failed response, passed on as the failure text.
     */
    private String _msg = null;
    private Activity mActivity;
    
    public GoodsModel(Activity activity) {
        mActivity = activity;
    }

    public void loadGoodsDetail(String goodsId, final LoadGoodsCallback callback) {
        // A null or empty id fails at once on the calling thread, without starting a request.
        if(goodsId == null || "".equals(goodsId)) {
            callback.onLoadGoodsFailed("商品id为空，找不到该商品信息");
            return;
        }
        _goodsEntity = null;
        
        // The no-argument Handler binds to the calling thread's Looper. This method must therefore
        // run on a thread that has one, usually the main thread, and the callbacks run there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what) {
                
                // Delivers the parsed entity, which is null if parsing threw.
                case 4097 : 
                    if(null != callback)
                        callback.onLoadGoodsComplete(_goodsEntity);
                    break;
                
                case 4098 : 
                    if(null != callback)
                        callback.onLoadGoodsFailed((String)msg.obj);
                    break;
                
                default:
                    break;
                }
            }
        };
        
        Map<String, String> params = new HashMap<String, String> ();
        params.put("id", goodsId);
        // auth and pauth come from the logged-in account, read through a new LoginBusiness for
        // each value.
        params.put("auth", (new LoginBusiness(mActivity)).getAccount().getAuth());
        params.put("pauth", (new LoginBusiness(mActivity)).getAccount().getPauth());
        
        
        final Map<String, String> finalParams = params;
        
        new Thread(new Runnable() {

            @Override
            public void run() {
                String url = "/mobi/v6/shop/goods_detail_get.json";
                String jsonStr = GmqHttpUtil.post(mActivity, url, finalParams);
                try {
                    
                    // A non-zero server ret makes parseGoodsJson return early. A positive one is
                    // reported as a failure carrying the server message.
                    int ret = parseGoodsJson(jsonStr);
                    if(ret > 0) {
                        Message msg = handler.obtainMessage();
                        msg.what = 4098;
                        msg.obj = _msg;
                        handler.sendMessage(msg);
                        return;
                    }
                    
                } catch (Exception e) {
                    // A malformed response or a missing required key ends up here. The entity is
                    // cleared, and the completion message below still fires with null.
                    e.printStackTrace();
                    _goodsEntity = null;
                }
                handler.sendEmptyMessage(4097);
            }
        }).start();
    }
    
    private int parseGoodsJson(String jsonStr) throws Exception {
        // The entity is created before ret is checked, so a non-zero ret leaves an empty entity in
        // the field.
        _goodsEntity = new GoodsEntity();
        int sizeType = GmqUrlUtil.getBigPictureSizeType(mActivity);
        SwitchLogger.d("GoodsModel", "GoodsDetailJson=\n"+jsonStr);

        JSONObject json = new JSONObject(jsonStr);
        // The get* calls throw when a key is absent, so those fields are required. The opt* calls
        // and the has check below mark the optional ones.
        int ret = json.getInt("ret");
        if(ret != 0) { // fail
            _msg = json.getString("msg");
            return ret;
        }
        json = json.getJSONObject("data");
        
        JSONObject tempJson = json.getJSONObject("goodsInfo");
        _goodsEntity.setId(tempJson.getString("id"));
        _goodsEntity.setName(tempJson.getString("name"));
        
        String icon = tempJson.getString("icon");
        // The full image uses the screen-dependent size type and the small image uses size type 1.
        // Both get the CDN prefix, while the shop icon below does not.
        _goodsEntity.setImage(ServerCfg.CDN + GmqUrlUtil.getSizeUrl(icon, sizeType));
        _goodsEntity.setSmallImage(ServerCfg.CDN + GmqUrlUtil.getSizeUrl(icon, 1));
        _goodsEntity.setPostage(tempJson.getInt("freight"));
        _goodsEntity.setPriceMin(tempJson.getInt("minPrice"));
        _goodsEntity.setPriceMax(tempJson.getInt("maxPrice"));
        _goodsEntity.setStock(tempJson.getInt("stock"));
        _goodsEntity.setSales(tempJson.getInt("sales"));
        _goodsEntity.setCashPay(tempJson.getInt("codAvai"));
        
        // The goods counts as liked only when my.isLiked equals 1. A missing my object means not
        // liked.
        if(tempJson.optJSONObject("my") != null) {
            _goodsEntity.setLiked(tempJson.getJSONObject("my").getInt("isLiked") == 1);
        } else {
            _goodsEntity.setLiked(false);
        }
        
        if(tempJson.has("discountInfo")) {
            // optLong gives 0 when remainTime is missing, the same value as the no-discount case.
            _goodsEntity.setTimeCountDown(tempJson.getJSONObject("discountInfo").optLong("remainTime"));
        } else {
            _goodsEntity.setTimeCountDown(0L);
        }
        
        _goodsEntity.setDetails(parseGoodsDetailsJson(tempJson.getJSONArray("desc")));
        
        _goodsEntity.setSkus(parseGoodsSKUJson(tempJson.getJSONArray("sku")));
        
        tempJson = json.getJSONObject("shopInfo");
        _goodsEntity.setShopId(tempJson.getString("id"));
        _goodsEntity.setShopName(tempJson.getString("name"));
        _goodsEntity.setChatAvai(tempJson.getInt("chatAvai"));
        String image = tempJson.getString("icon");
        // An empty icon is kept empty instead of being passed to getSizeUrl.
        if(!"".equals(image)) {
            image = GmqUrlUtil.getSizeUrl(image, 1);
        }
        _goodsEntity.setShopIcon(image);
        tempJson = tempJson.getJSONObject("seller");
        _goodsEntity.setSellerId(tempJson.getString("id"));
        _goodsEntity.setSellerName(tempJson.getString("name"));
        return 0;
    }
    
    /**
     * Reads each SKU's id, name, integer price and stock in array order. An empty array gives an
     * empty list.
     */
    private List<GoodsSKU> parseGoodsSKUJson(JSONArray jsonArray) throws Exception {
        List<GoodsSKU> skus = new ArrayList<GoodsSKU> ();
        int len = jsonArray.length();
        for(int i = 0; i < len; i++) {
            GoodsSKU item = new GoodsSKU();
            JSONObject json = jsonArray.getJSONObject(i);
            item.setId(json.getString("id"));
            item.setName(json.getString("name"));
            item.setPrice(json.getInt("price"));
            item.setStock(json.getInt("stock"));
            skus.add(item);
        }
        return skus;
    }

    /**
     * Builds one detail entry per desc item from its text, its resized image URL and its imgMode.
     * An empty img value is kept empty.
     */
    private List<GoodsDetailEntity> parseGoodsDetailsJson(JSONArray jsonArray) throws Exception {
        List<GoodsDetailEntity> details = new ArrayList<GoodsDetailEntity> ();
        int sizeType = GmqUrlUtil.getBigPictureSizeType(mActivity);
        int len = jsonArray.length();
        for(int i = 0; i < len; i++) {
            String imgUrl = jsonArray.getJSONObject(i).getString("img");
            if(!"".equals(imgUrl)) {
                imgUrl = GmqUrlUtil.getSizeUrl(imgUrl, sizeType);
            }
            details.add(new GoodsDetailEntity(jsonArray.getJSONObject(i).getString("text"), imgUrl,
                    jsonArray.getJSONObject(i).getInt("imgMode")));
        }
        return details;
    }
    
    public static interface LoadGoodsCallback {
        public void onLoadGoodsComplete(GoodsEntity goodsEntity);
        public void onLoadGoodsFailed(String msg);
    }
    
    /**
     * isLiked chooses the endpoint: true adds a like and false removes it.
     */
    public void loadLike(String goodsId, final boolean isLiked, final LoadLikeCallback callback) {
        final int _successCode = 4099;
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Only messages tagged 4099 reach the callback, and the worker always sends that
                // tag.
                if(msg.what != _successCode) {
                    return;
                }
                if(callback != null) {
                    callback.onComplete(msg.arg1);
                }
            }
        };
        final Map<String, String> params = new HashMap<String, String> ();
        params.put("gid", goodsId);
        params.put("auth", (new LoginBusiness(mActivity)).getAccount().getAuth());
        params.put("pauth", (new LoginBusiness(mActivity)).getAccount().getPauth());
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = "";
                if(isLiked) {
                    url = "/mobi/v6/shop/goods_like_add.json";
                } else {
                    url = "/mobi/v6/shop/goods_like_del.json";
                }
                String jsonStr = GmqHttpUtil.post(mActivity, url, params);
                // ret stays -1 when the response cannot be parsed, so the callback still fires and
                // receives -1 on such errors.
                int ret = -1;
                
                try {
                    ret = new JSONObject(jsonStr).getInt("ret");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                Message msg = handler.obtainMessage();
                msg.arg1 = ret;
                msg.what = _successCode;
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    public static interface LoadLikeCallback {
        public void onComplete(int ret);
    }
}
