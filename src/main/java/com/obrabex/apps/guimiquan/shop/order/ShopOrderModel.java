/*
 * Fetches a page of shop orders from either the seller or the buyer endpoint and turns the JSON
 * reply into order entities, each holding its shop and its list of goods. getOrderListFromInternet
 * builds an HttpRequestHelper callback whose doParse hands the reply to doJsonParse. It then
 * passes that callback to ShopOrderDataMaker along with the endpoint path, the shared params map
 * and lastOrderId. Outcomes reach the caller through Callback.onGetOrderList, with a null list on
 * error.
 */
package com.obrabex.apps.guimiquan.shop.order;

import android.app.Activity;

import com.obrabex.apps.guimiquan.common.HttpRequestHelper;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderGoodsEntity;
import com.obrabex.apps.guimiquan.shop.order.entity.ShopOrderShopEntity;
import com.obrabex.apps.guimiquan.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopOrderModel {

	//listener
	public interface Callback{
		public void onGetOrderList(boolean isSuccess, List<ShopOrderEntity> list);
	}
	
	//field
	private Activity activity;
	private boolean isSeller;
	/**
	 * Created empty in the constructor and passed unchanged to every request; this class never
	 * adds entries to it.
	 */
	private Map<String, String> params;
	
	//constructor
	public ShopOrderModel(Activity activity, boolean isSeller){
		this.activity = activity;
		this.isSeller = isSeller;
		this.params = new HashMap<String, String>();
	}
	
	//method
	public void getOrderListFromInternet(String lastOrderId, final Callback callback){
		HttpRequestHelper.Callback listener = new HttpRequestHelper.Callback() {
			
			@Override
			public void onSuccess(Object response) {
				// A successful result is dropped once the activity is finishing, but onError below
				// reports failure regardless of the activity state. The cast assumes response is
				// the list returned by doParse.
				if(false == activity.isFinishing()){
					callback.onGetOrderList(true, (List<ShopOrderEntity>)response);
				}
			}
			
			@Override
			public void onError(int ret) {
				callback.onGetOrderList(false, null);
			}
			
			@Override
			public Object doParse(JSONObject jsonObject) throws JSONException {
				List<ShopOrderEntity> adds = doJsonParse(jsonObject);
				return adds;
			}
		};
		
		// The two branches differ only in endpoint path; isSeller is fixed at construction, so one
		// model always queries the same side.
		if(isSeller){
			new ShopOrderDataMaker().getOrderData(activity, "/mobi/v6/shop/seller_order_get.json", 
					params, listener, lastOrderId);
		}
		else{
			new ShopOrderDataMaker().getOrderData(activity, "/mobi/v6/shop/buyer_order_get.json", 
					params, listener, lastOrderId);
		}
		
	}
	
	
	
	/**
	 * Requires a "data" array, and each element needs a "goods" array and a "shop" object. The
	 * strict getJSONArray and getJSONObject calls throw JSONException when these are missing,
	 * which aborts the whole page instead of skipping one order. An empty "data" array yields an
	 * empty list.
	 */
	public static List<ShopOrderEntity> doJsonParse(JSONObject jsonObject) throws JSONException{
		List<ShopOrderEntity> list = new ArrayList<ShopOrderEntity>();
		
		JSONArray data = jsonObject.getJSONArray("data");
		for(int i=0;i<data.length();i++){
			JSONObject json = data.getJSONObject(i);
			
			// A fresh goods list is created for each order, so every ShopOrderEntity owns its own
			// list.
			List<ShopOrderGoodsEntity> goodsEntityList = new ArrayList<ShopOrderGoodsEntity>();
			JSONArray goodsList = json.getJSONArray("goods");ShopOrderGoodsEntity goodsEntity = null;
			for(int j=0;j<goodsList.length();j++){
				JSONObject goods = goodsList.getJSONObject(j);
				String id = JsonUtil.getString(goods, "id");
				String sku = JsonUtil.getString(goods, "sku");
				String icon = JsonUtil.getString(goods, "icon");
				String goodsName = JsonUtil.getString(goods, "name");
				String skuName = JsonUtil.getString(goods, "skuName");
				int price = JsonUtil.getInt(goods, "price");
				int num = JsonUtil.getInt(goods, "num");
				int freight = JsonUtil.getInt(goods, "freight");
				boolean isHDFKable = JsonUtil.getBoolean(goods, "codAvai");
				goodsEntity = new ShopOrderGoodsEntity(id, sku, icon, goodsName, skuName, price, num, freight, isHDFKable);
				goodsEntityList.add(goodsEntity);
				
			}
			
			JSONObject shop = json.getJSONObject("shop");
			String shopId = JsonUtil.getString(shop, "id");
			String shopName = JsonUtil.getString(shop, "name");
			ShopOrderShopEntity shopEntity = new ShopOrderShopEntity(shopId, shopName);
			
			// Order-level scalar fields go through JsonUtil rather than the strict JSONObject
			// getters used for the nested array and object.
			String cTime = JsonUtil.getString(json, "ctime");
			String orderId = JsonUtil.getString(json, "orderId");
			int orderStatus = JsonUtil.getInt(json, "status");
			int orderFreight = JsonUtil.getInt(json,"totalFreight");
			String remark = JsonUtil.getString(json,"remark");
			String buyerName = JsonUtil.getString(json, "buyerName");
			ShopOrderEntity shopOrderEntity = new ShopOrderEntity(cTime,orderId,orderStatus,orderFreight,remark,buyerName,shopEntity,goodsEntityList);
			
			list.add(shopOrderEntity);
		}	
		
		return list;
	}
}
