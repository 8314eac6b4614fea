/*
 * Builds the request for the collected-shop list and the add and delete requests, each sent
 * through HttpRequestHelper.startGetting with the logged-in account's auth and pauth tokens. One
 * shared instance is handed out by initCollectModel. isReady reloads the tokens from the current
 * account before every request and then checks connectivity. When the device is offline no request
 * is sent, and the listener's onError receives 1 right away, before the method returns.
 */
package com.obrabex.apps.guimiquan.shop.collect;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopCollectModel {
	/**
	 * Created on the first initCollectModel call and reused after that.
	 */
	public static ShopCollectModel model = null;
	private final String COLLECT_URL = "/mobi/v6/shop/shop_collect_list.json";
	private final String SHOP_ADD_COLLECT_URL = "/mobi/v6/shop/shop_collect_add.json";
	private final String SHOP_DELETE_COLLECT_URL = "/mobi/v6/shop/shop_collect_del.json";
	/**
	 * Tokens from the last isReady call; they are overwritten before every request.
	 */
	private String auth = null;
	private String pauth = null;

	private ShopCollectModel() {

	}

	public static ShopCollectModel initCollectModel() {
		if (model == null) {
			model = new ShopCollectModel();
		}
		return model;
	}

	/**
	 * 获取收藏的店铺
	 * 
	 * @param context
	 * @param listener
	 * @param beforeid
	 */
	public void getCollectShop(Context context, HttpRequestHelper.Callback listener, String beforeid) {
		if (isReady(context)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			// A null cursor is sent as an empty string, the same value the activity uses for a
			// refresh.
			params.put("beforeid", beforeid == null ? "" : beforeid);
			new HttpRequestHelper(context, listener).startGetting(COLLECT_URL, params);
		} else {
			if (listener != null) {
				listener.onError(1);
			}
		}
	}

	/**
	 * 收藏店铺
	 * 
	 * @param context
	 * @param listener
	 * @param shopId
	 */
	public void addCollectShop(Context context, HttpRequestHelper.Callback listener, String shopId) {
		if (isReady(context)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("id", shopId);
			new HttpRequestHelper(context, listener).startGetting(SHOP_ADD_COLLECT_URL, params);
		} else {
			if (listener != null) {
				listener.onError(1);
			}
		}
	}

	/**
	 * 取消收藏店铺
	 * 
	 * @param context
	 * @param listener
	 * @param shopId
	 */
	public void deleteCollectShop(Context context, HttpRequestHelper.Callback listener, String shopId) {
		if (isReady(context)) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth", auth);
			params.put("pauth", pauth);
			params.put("id", shopId);
			new HttpRequestHelper(context, listener).startGetting(SHOP_DELETE_COLLECT_URL, params);
		} else {
			if (listener != null) {
				listener.onError(1);
			}
		}
	}

	/**
	 * Reads the tokens even when the device is offline; the returned value reflects only
	 * connectivity.
	 */
	private boolean isReady(Context context) {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		auth = loginBusiness.getAccount().getAuth();
		pauth = loginBusiness.getAccount().getPauth();
		return NetUtil.isConnected(context);
	}

}
