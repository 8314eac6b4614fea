/*
 * Sends the shop order requests: list page, delete, detail, create and update. Each method first
 * calls the inherited isReady check. When it passes, the method adds the inherited auth and pauth
 * values and its own keys to the caller's params map and starts an HttpRequestHelper on the path,
 * and the callback receives the result. When it fails, no request is made and the callback, if not
 * null, gets onError(-1).
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.BaseDataMaker;
import com.obrabex.apps.guimiquan.common.HttpRequestHelper;

import java.util.Map;

public class ShopOrderDataMaker
    extends BaseDataMaker {
    
    /**
     * Fetches one page of ten orders. lastOrderId is the paging cursor: the list screen passes an
     * empty string for the first page and the id of its last loaded order for the next. The params
     * map is written into, so it must be non-null and mutable, and keys it already holds under
     * these names are replaced.
     */
    public void getOrderData(Context context, String php, Map<String, String> params, HttpRequestHelper.Callback listener, String lastOrderId) {
        if (isReady(context)) {
            String url = php;
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("fetchNum", "10");
            params.put("lastOrderId", lastOrderId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        }
        else {
            if (listener != null) {
                listener.onError(-1);
            }
        }
    }
    
    /**
     * Same flow with orderId as the only extra key; the list screen calls it with its delete path.
     */
    public void deleteOrder(Context context, String php, Map<String, String> params, HttpRequestHelper.Callback listener, String orderId) {
        if (isReady(context)) {
            String url = php;
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("orderId", orderId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        }
        else {
            if (listener != null) {
                listener.onError(-1);
            }
        }
    }
    
    /**
     * Same request shape as deleteOrder, sent to whatever path the caller gives.
     */
    public void getOrderDetail(Context context, String php, Map<String, String> params, HttpRequestHelper.Callback listener, String orderId) {
        if (isReady(context)) {
            String url = php;
            params.put("auth", auth);
            params.put("pauth", pauth);
            params.put("orderId", orderId);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, listener);
            postHelper.startGetting(url, params);
        }
        else {
            if (listener != null) {
                listener.onError(-1);
            }
        }
    }

	/**
	 * Uses a fixed path, so every field describing the new order must already be in params.
	 */
	public void createOrder(Context context, Map<String, String> params,
			HttpRequestHelper.Callback callback) {
        if (isReady(context)) {
            String url = "/mobi/v6/shop/order_create.json";
            params.put("auth", auth);
            params.put("pauth", pauth);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, callback);
            postHelper.startGetting(url, params);
        }
        else {
            if (callback != null) {
            	callback.onError(-1);
            }
        }
	}
	
	/**
	 * Same as createOrder but on the fixed update path.
	 */
	public void fixOrder(Context context, Map<String, String> params, HttpRequestHelper.Callback callback) {
        if (isReady(context)) {
            String url = "/mobi/v6/shop/order_update.json";
            params.put("auth", auth);
            params.put("pauth", pauth);
            HttpRequestHelper postHelper = new HttpRequestHelper(context, callback);
            postHelper.startGetting(url, params);
        }
        else {
            if (callback != null) {
            	callback.onError(-1);
            }
        }
	}
    
}
