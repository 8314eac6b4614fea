/*
 * Sends the two shop detail requests, shop info and the paged goods list, with the logged-in
 * account's auth and pauth tokens and the shop id. A shared instance is handed out by
 * initCollectModel. Each request first refreshes the tokens and checks connectivity in isReady;
 * when the device is offline the listener gets an immediate error instead of a request.
 */
package com.obrabex.apps.guimiquan.shop.detail;

import android.content.Context;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.common.business.LoginBusiness;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpListener;
import com.obrabex.apps.guimiquan.guimishuo.connect.HttpPostHelper;
import com.obrabex.libs.common.util.NetUtil;

import java.util.HashMap;
import java.util.Map;

public class ShopDetailModel {

	private final String SHOP_DETAIL_GOODS_URL = "/mobi/v6/shop/shop_goods_list.json";
	private final String SHOP_DETAIL = "/mobi/v6/shop/shop_info_get.json";
	private String auth = null;
	private String pauth = null;
	/**
	 * Single shared instance created lazily by initCollectModel; both request methods are
	 * synchronized on it because they write and then read the shared token fields.
	 */
	public static ShopDetailModel model = null; 
	
	private ShopDetailModel(){
		
	}
	
	public static ShopDetailModel initCollectModel(){
		if(model == null){
			model = new ShopDetailModel();
		}
		return model;
	}
	/**
	 * 请求店铺商品list接口
	 */
	public synchronized void detailShopGoods(Context context ,HttpRequestHelper.Callback listener 
			,String shopId ,String beforeId){
		if(isReady(context)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth",  auth);
			params.put("pauth", pauth);
			params.put("id",shopId);
			// A null beforeId is sent as an empty string, so the first page is requested the same
			// way as when the caller passes "".
			params.put("beforeid", beforeId == null ?"" :beforeId);
			new HttpRequestHelper(context, listener).startGetting(SHOP_DETAIL_GOODS_URL, params);
	
		}else if(listener != null){
			// Offline failure is reported as error code 1, the same code ShopDetailLogic uses for
			// a null parsed goods result.
			listener.onError(1);
		}
		
	}
	
	/**
	 * 请求店铺详情接口
	 */
	public synchronized void detailShop(Context context ,HttpListener listener 
			,String shopId ){
		if(isReady(context)){
			Map<String, String> params = new HashMap<String, String>();
			params.put("auth",  auth);
			params.put("pauth", pauth);
			params.put("id",shopId);
			new HttpPostHelper(context, listener).startGetting(SHOP_DETAIL, params);
	
		}else if(listener != null){
			listener.onError();
		}
 
	}
	
	/**
	 * Reloads auth and pauth from the current account on every call, even when it returns false,
	 * so requests always carry the latest login tokens; the return value depends only on network
	 * connectivity.
	 */
	private boolean isReady(Context context) {
		LoginBusiness loginBusiness = new LoginBusiness(context);
		auth = loginBusiness.getAccount().getAuth();
		pauth = loginBusiness.getAccount().getPauth();
		if (NetUtil.isConnected(context)) {
			return true;
		} else {
			return false;
		}

	}
}
